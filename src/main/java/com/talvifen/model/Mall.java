/*
 * Serializable record of nine text fields, each with a getter and setter that store and return the
 * value as given; there is no logic, and unset fields read null.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Mall implements Serializable {

	private String address;
	/**
	 * clientShow is kept as a String, not a boolean, so any test on it compares text.
	 */
	private String clientShow;
	private String logoFilePath;
	private String name;
	/**
	 * parentId, sellerId and sortId are plain strings with no link enforced between them or to any
	 * other object; resolving them is up to the caller.
	 */
	private String parentId;
	private String phone;
	private String sellerId;
	private String sortId;
	private String sortName;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getClientShow() {
		return clientShow;
	}

	public void setClientShow(String clientShow) {
		this.clientShow = clientShow;
	}

	public String getLogoFilePath() {
		return logoFilePath;
	}

	public void setLogoFilePath(String logoFilePath) {
		this.logoFilePath = logoFilePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
