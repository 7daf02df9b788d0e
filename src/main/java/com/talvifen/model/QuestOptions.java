/*
 * Holds one option as an element id and its title text, both Strings with plain accessors; it is
 * Serializable with serialVersionUID fixed at 1L.
 */
package com.talvifen.model;

import java.io.Serializable;

public class QuestOptions implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String elementId;
	private String otitle;
	
	public String getElementId() {
		return elementId;
	}
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	public String getOtitle() {
		return otitle;
	}
	public void setOtitle(String otitle) {
		this.otitle = otitle;
	}
	
}
