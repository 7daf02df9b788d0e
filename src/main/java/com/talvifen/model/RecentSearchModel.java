/*
 * Serializable record of five text fields with plain accessors and no logic, so whatever is set is
 * returned as is.
 */
package com.talvifen.model;

import java.io.Serializable;

public class RecentSearchModel implements Serializable {

	private String projectId;
	private String recordId;
	private String searchContent;
	/**
	 * state is free text; the class neither limits its values nor derives it from the other
	 * fields.
	 */
	private String state;
	private String userId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
