/*
 * Serializable record of five text fields with getters and setters only; values pass through
 * unchanged and unset ones read null.
 */
package com.talvifen.model;

import java.io.Serializable;

public class QuestingInvest implements Serializable {

	private String description;
	/**
	 * id is a String like the rest, so compare it with equals rather than ==, which only checks
	 * that two references are the same object.
	 */
	private String id;
	private String phone;
	private String title;
	private String username;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
