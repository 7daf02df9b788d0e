package com.talvifen.model;

import java.io.Serializable;

public class HouseInfoSelector implements Serializable {

	private String categoryIdList;
	private String categoryNameList;
	private String statusIdList;
	private String statusNameList;

	public String getCategoryIdList() {
		return categoryIdList;
	}

	public void setCategoryIdList(String categoryIdList) {
		this.categoryIdList = categoryIdList;
	}

	public String getCategoryNameList() {
		return categoryNameList;
	}

	public void setCategoryNameList(String categoryNameList) {
		this.categoryNameList = categoryNameList;
	}

	public String getStatusIdList() {
		return statusIdList;
	}

	public void setStatusIdList(String statusIdList) {
		this.statusIdList = statusIdList;
	}

	public String getStatusNameList() {
		return statusNameList;
	}

	public void setStatusNameList(String statusNameList) {
		this.statusNameList = statusNameList;
	}
}
