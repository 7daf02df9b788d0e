/*
 * Exposes four string fields through getters only; no code in this class assigns any of them or
 * offers a setter.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Comment implements Serializable {
	private String userName;
	private String content;
	private String score;
	private String commentTime;

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getScore() {
		return score;
	}

	public String getCommentTime() {
		return commentTime;
	}
}
