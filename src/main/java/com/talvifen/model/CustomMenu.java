/*
 * Holds a single string name with a getter and setter; it is null until set.
 */
package com.talvifen.model;

import java.io.Serializable;

public class CustomMenu implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
