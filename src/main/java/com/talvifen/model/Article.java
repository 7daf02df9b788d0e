/*
 * Holds four string fields, desc, picUrl, title and url, with getters and setters and no checks,
 * so every field is null until set. It is Serializable with a runtime-derived serialVersionUID.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Article implements Serializable {

	private String desc;
	private String picUrl;
	private String title;
	private String url;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
