/*
 * Serializable record of three text fields with plain accessors.
 */
package com.talvifen.model;

import java.io.Serializable;

public class VersionBean implements Serializable {

	private String filePath;
	/**
	 * isUpdate is a String, not a boolean, so a check on it compares text and must handle null
	 * when unset.
	 */
	private String isUpdate;
	private String version;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
