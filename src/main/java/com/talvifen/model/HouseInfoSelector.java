/*
 * Serializable holder of four lists of strings with a getter and setter each and no other logic.
 */
package com.talvifen.model;

import java.io.Serializable;

public class HouseInfoSelector implements Serializable {

	/**
	 * Setters store the caller's list itself and getters hand back that same object, so a change
	 * made through either reference shows in the other; lists start null, and nothing here keeps
	 * the four lists the same length.
	 */
	private java.util.ArrayList<String> categoryIdList;
	private java.util.ArrayList<String> categoryNameList;
	private java.util.ArrayList<String> statusIdList;
	private java.util.ArrayList<String> statusNameList;

	public java.util.ArrayList<String> getCategoryIdList() {
		return categoryIdList;
	}

	public void setCategoryIdList(java.util.ArrayList<String> categoryIdList) {
		this.categoryIdList = categoryIdList;
	}

	public java.util.ArrayList<String> getCategoryNameList() {
		return categoryNameList;
	}

	public void setCategoryNameList(java.util.ArrayList<String> categoryNameList) {
		this.categoryNameList = categoryNameList;
	}

	public java.util.ArrayList<String> getStatusIdList() {
		return statusIdList;
	}

	public void setStatusIdList(java.util.ArrayList<String> statusIdList) {
		this.statusIdList = statusIdList;
	}

	public java.util.ArrayList<String> getStatusNameList() {
		return statusNameList;
	}

	public void setStatusNameList(java.util.ArrayList<String> statusNameList) {
		this.statusNameList = statusNameList;
	}
}
