/*
 * A serializable pair of a building id and its address, both Strings stored and returned unchanged
 * by their accessors.
 */
package com.talvifen.model;

import java.io.Serializable;

public class HouseInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String infoId;	// 楼盘id
	
	private String address;	// 楼盘地址

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	
	
}
