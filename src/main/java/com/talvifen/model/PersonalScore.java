/*
 * Pairs a member level with the current score, both as Strings. No serialVersionUID is declared,
 * so Java computes one from the class shape, and that value changes whenever members are added or
 * removed.
 */
package com.talvifen.model;

import java.io.Serializable;

/**
 * 个人积分
 */
public class PersonalScore implements Serializable {

	private String membersLevel; // 会员等级

	private String currentIntegral; // 当前积分

	public String getCurrentIntegral() {
		return currentIntegral;
	}

	public void setCurrentIntegral(String currentIntegral) {
		this.currentIntegral = currentIntegral;
	}

	public String getMembersLevel() {
		return membersLevel;
	}

	public void setMembersLevel(String membersLevel) {
		this.membersLevel = membersLevel;
	}
}
