/*
 * Holds a category's flag, id, name, picture URL and parentId as strings, plus a list of
 * goodsBeans, with getters and setters and no checks.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Category implements Serializable {

	private String categoryFlag;
	private String categoryId;
	private String categoryName;
	private String categoryPicUrl;
	/**
	 * The setter stores the given list itself and the getter returns that same reference, so
	 * changes through either side show in both; the list is null until set.
	 */
	private java.util.List<goodsBeans> categoryRecList;
	/**
	 * parentId is only a string here; nothing in this class links a Category to a parent object.
	 */
	private String parentId;

	public String getCategoryFlag() {
		return categoryFlag;
	}

	public void setCategoryFlag(String categoryFlag) {
		this.categoryFlag = categoryFlag;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryPicUrl() {
		return categoryPicUrl;
	}

	public void setCategoryPicUrl(String categoryPicUrl) {
		this.categoryPicUrl = categoryPicUrl;
	}

	public java.util.List<goodsBeans> getCategoryRecList() {
		return categoryRecList;
	}

	public void setCategoryRecList(java.util.List<goodsBeans> categoryRecList) {
		this.categoryRecList = categoryRecList;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
