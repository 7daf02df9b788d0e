/*
 * Serializable record of four text fields and two ints, with plain getters and setters and no
 * behaviour.
 */
package com.talvifen.model;

import java.io.Serializable;

public class OMessage implements Serializable {

	private String date;
	/**
	 * direction and status are ints that read 0 until set; the class defines no constants for
	 * them, so their meaning lives in the code that sets and reads them.
	 */
	private int direction;
	private String jid;
	private String message;
	private int status;
	private String type;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
