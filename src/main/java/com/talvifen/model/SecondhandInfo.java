/*
 * Serializable record of ten text fields, each with a plain getter and setter; there is no parsing
 * or validation, so a field reads exactly what was last set, or null.
 */
package com.talvifen.model;

import java.io.Serializable;

public class SecondhandInfo implements Serializable {

	/**
	 * classifyName and positionName hold names only, with no matching id fields here.
	 */
	private String classifyName;
	private String createTime;
	private String degree;
	private String description;
	private String person;
	private String phone;
	/**
	 * picture is one String; the class does not split it into several paths.
	 */
	private String picture;
	private String positionName;
	/**
	 * price is text, so sorting or adding prices needs parsing first; comparing the strings orders
	 * them by characters, putting "100" before "20".
	 */
	private String price;
	private String title;

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
