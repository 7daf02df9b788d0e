/*
 * Mutable serializable record of twenty-nine fields, twenty-eight of them text and one int, each
 * read and written through a plain getter and setter with no validation, conversion or derived
 * values. Whatever is set is returned unchanged; String fields read null and priceType reads 0
 * until set. Values such as price, houseSize, floor, latitude and longitude are kept as text, so
 * parsing and formatting belong to the code that uses the object.
 */
package com.talvifen.model;

import java.io.Serializable;

/**
 * Serializable with a JVM-computed serialVersionUID derived from the class's members; adding,
 * removing or retyping any field changes it, and a HouseRent serialized before such a change then
 * fails to deserialize with InvalidClassException.
 */
public class HouseRent implements Serializable {

	private String advantage;
	private String buildingAddress;
	private String buildingYears;
	private String floor;
	private String houseDecoration;
	private String houseDesc;
	private String houseLighting;
	private String houseSize;
	private String houseTypeName;
	/**
	 * Latitude and longitude are Strings, not numbers: code that needs coordinates must parse
	 * them, and since they start null, Double.parseDouble on an unset value throws
	 * NullPointerException rather than returning 0.
	 */
	private String latitude;
	private String linkMan;
	private String linkPhone;
	private String longitude;
	private String lookTime;
	private String orientationName;
	private String picPath;
	/**
	 * price is text while priceType beside it is an int; the class does not tie the two together,
	 * so setting one never changes the other.
	 */
	private String price;
	/**
	 * A primitive, so an object that never had setPriceType called reads 0, which cannot be told
	 * apart from an explicit 0.
	 */
	private int priceType;
	private String projectName;
	/**
	 * Field and accessor names such as propertyInhandeName and raleaseTime are spelled exactly as
	 * here in the getters and setters too, so any name-based mapping must use these spellings.
	 */
	private String propertyInhandeName;
	private String propertyName;
	private String raleaseTime;
	/**
	 * recordId, recordType and recordTypeName are three independent strings; nothing here derives
	 * the name from the type or checks that they agree.
	 */
	private String recordId;
	private String recordType;
	private String recordTypeName;
	/**
	 * Likewise roomTypeId and roomTypeName are set separately and can disagree.
	 */
	private String roomTypeId;
	private String roomTypeName;
	private String schoolArea;
	private String totalFloors;

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public String getBuildingAddress() {
		return buildingAddress;
	}

	public void setBuildingAddress(String buildingAddress) {
		this.buildingAddress = buildingAddress;
	}

	public String getBuildingYears() {
		return buildingYears;
	}

	public void setBuildingYears(String buildingYears) {
		this.buildingYears = buildingYears;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getHouseDecoration() {
		return houseDecoration;
	}

	public void setHouseDecoration(String houseDecoration) {
		this.houseDecoration = houseDecoration;
	}

	public String getHouseDesc() {
		return houseDesc;
	}

	public void setHouseDesc(String houseDesc) {
		this.houseDesc = houseDesc;
	}

	public String getHouseLighting() {
		return houseLighting;
	}

	public void setHouseLighting(String houseLighting) {
		this.houseLighting = houseLighting;
	}

	public String getHouseSize() {
		return houseSize;
	}

	public void setHouseSize(String houseSize) {
		this.houseSize = houseSize;
	}

	public String getHouseTypeName() {
		return houseTypeName;
	}

	public void setHouseTypeName(String houseTypeName) {
		this.houseTypeName = houseTypeName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLookTime() {
		return lookTime;
	}

	public void setLookTime(String lookTime) {
		this.lookTime = lookTime;
	}

	public String getOrientationName() {
		return orientationName;
	}

	public void setOrientationName(String orientationName) {
		this.orientationName = orientationName;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPropertyInhandeName() {
		return propertyInhandeName;
	}

	public void setPropertyInhandeName(String propertyInhandeName) {
		this.propertyInhandeName = propertyInhandeName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getRaleaseTime() {
		return raleaseTime;
	}

	public void setRaleaseTime(String raleaseTime) {
		this.raleaseTime = raleaseTime;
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

	public String getRecordTypeName() {
		return recordTypeName;
	}

	public void setRecordTypeName(String recordTypeName) {
		this.recordTypeName = recordTypeName;
	}

	public String getRoomTypeId() {
		return roomTypeId;
	}

	public void setRoomTypeId(String roomTypeId) {
		this.roomTypeId = roomTypeId;
	}

	public String getRoomTypeName() {
		return roomTypeName;
	}

	public void setRoomTypeName(String roomTypeName) {
		this.roomTypeName = roomTypeName;
	}

	public String getSchoolArea() {
		return schoolArea;
	}

	public void setSchoolArea(String schoolArea) {
		this.schoolArea = schoolArea;
	}

	public String getTotalFloors() {
		return totalFloors;
	}

	public void setTotalFloors(String totalFloors) {
		this.totalFloors = totalFloors;
	}
}
