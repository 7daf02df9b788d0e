/*
 * Serializable record of ten fields: six text, three int and one boolean, with plain accessors and
 * no logic.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Service implements Serializable {

	private String code;
	/**
	 * drawable is an int that reads 0 until set.
	 */
	private int drawable;
	private String id;
	/**
	 * isDefault and isSelf are ints, not booleans, read through getIsDefault and getIsSelf; both
	 * start at 0, and the class gives no meaning to any value.
	 */
	private int isDefault;
	private String logoUrl;
	/**
	 * more starts false and is read through isMore.
	 */
	private boolean more;
	private String name;
	private int isSelf;
	private String picUrl;
	private String price;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
