/*
 * Serializable record of a list of QuestOptions and three text fields, with plain getters and
 * setters.
 */
package com.talvifen.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SonQuestInvest implements Serializable {

	/**
	 * Serializing this object succeeds only if every element of the list is itself serializable,
	 * else NotSerializableException; the setter keeps the caller's list, not a copy.
	 */
	private ArrayList<com.talvifen.model.QuestOptions> options;
	private String stitle;
	private String subjectId;
	private String type;

	public ArrayList<com.talvifen.model.QuestOptions> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<com.talvifen.model.QuestOptions> options) {
		this.options = options;
	}

	public String getStitle() {
		return stitle;
	}

	public void setStitle(String stitle) {
		this.stitle = stitle;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
