/*
 * Holds four string fields, gmId, picPath, relatetype and url, with plain getters and setters;
 * every field is null until set.
 */
package com.talvifen.model;

import java.io.Serializable;

public class HomeimageBean implements Serializable {

	private String gmId;
	private String picPath;
	/**
	 * relatetype is stored as free text; this class neither checks nor interprets its values.
	 */
	private String relatetype;
	private String url;

	public String getGmId() {
		return gmId;
	}

	public void setGmId(String gmId) {
		this.gmId = gmId;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getRelatetype() {
		return relatetype;
	}

	public void setRelatetype(String relatetype) {
		this.relatetype = relatetype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
