/*
 * Serializable record of three text fields and one int, read and written through plain getters and
 * setters.
 */
package com.talvifen.model;

import java.io.Serializable;

public class OFile implements Serializable {

	private String createDate;
	private String fileId;
	private String filePath;
	/**
	 * Primitive int, so it reads 0 until setType is called.
	 */
	private int type;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
