package com.talvifen.model;

import java.io.Serializable;

public class SecondHandBean implements Serializable {

	private String stId;

	public String getStId() {
		return stId;
	}

	public void setStId(String stId) {
		this.stId = stId;
	}
}
