/*
 * Serializable record of five text fields; only stId can be set through a method.
 */
package com.talvifen.model;

import java.io.Serializable;

public class SecondHandBean implements Serializable {

	/**
	 * title, price, picture and createTime have no setters, so they read null unless something
	 * writes fields directly, such as Java deserialization or reflection.
	 */
	private String stId;
	private String title;
	private String price;
	private String picture;
	private String createTime;

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	/** The pictures' addresses, "a,b". */
	public String getPicture() {
		return picture;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getStId() {
		return stId;
	}

	public void setStId(String stId) {
		this.stId = stId;
	}
}
