/*
 * Serializable pair of text values, text and time, each with a getter and setter; both read null
 * until set.
 */
package com.talvifen.model;

import java.io.Serializable;

public class OrderTracking implements Serializable {

	private String text;
	private String time;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
