/*
 * Wraps one resultCode string with a getter and setter; it holds no other fields.
 */
package com.talvifen.model;

import java.io.Serializable;

public class FileUploadResult implements Serializable {

	private String resultCode;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
}
