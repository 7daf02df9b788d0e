/*
 * Mutable serializable record of nine text fields and one boolean, each with a plain getter and
 * setter and no checks or logic; values go in and come out unchanged, and fields never set read as
 * null, or false for hasNext.
 */
package com.talvifen.model;

import java.io.Serializable;

/**
 * Serializable with a JVM-computed serialVersionUID, which changes when fields are added, removed
 * or retyped; bytes written before such a change then fail to deserialize with
 * InvalidClassException.
 */
public class HouseInfoPublish implements Serializable {

	private String check;
	private String housePath;
	private String housePrice;
	private String houseSize;
	private String name;
	private String recordId;
	private String recordType;
	private String roomType;
	private String time;
	/**
	 * Primitive, so it reads false until set, unlike the String fields which start null; its
	 * getter is isHasNext, which makes the bean property name hasNext.
	 */
	private boolean hasNext;

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getHousePath() {
		return housePath;
	}

	public void setHousePath(String housePath) {
		this.housePath = housePath;
	}

	public String getHousePrice() {
		return housePrice;
	}

	public void setHousePrice(String housePrice) {
		this.housePrice = housePrice;
	}

	public String getHouseSize() {
		return houseSize;
	}

	public void setHouseSize(String houseSize) {
		this.houseSize = houseSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
}
