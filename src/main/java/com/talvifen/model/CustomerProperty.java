/*
 * Pairs a propertyId with a propertyName, both plain strings with getters and setters and no
 * checks, so either may be null.
 */
package com.talvifen.model;

import java.io.Serializable;

public class CustomerProperty implements Serializable {

	private String propertyId;
	private String propertyName;

	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
