/*
 * Pairs a rule id with a member level and its minimum score, all as Strings and not Serializable,
 * so minimumScore must be parsed before any numeric comparison.
 */
package com.talvifen.model;

public class IntegralRule {

	private String irId;

	private String membersLevel;

	private String minimumScore;

	public String getIrId() {
		return irId;
	}

	public void setIrId(String irId) {
		this.irId = irId;
	}

	public String getMembersLevel() {
		return membersLevel;
	}

	public void setMembersLevel(String membersLevel) {
		this.membersLevel = membersLevel;
	}

	public String getMinimumScore() {
		return minimumScore;
	}

	public void setMinimumScore(String minimumScore) {
		this.minimumScore = minimumScore;
	}


}
