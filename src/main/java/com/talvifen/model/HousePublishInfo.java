/*
 * Holds one house listing as a mutable bean whose fields are all Strings, each reached only
 * through a plain getter and setter with no validation, conversion or default. Every field starts
 * as null, so code that reads a partly filled listing must handle null. Unlike most of the other
 * model classes here, it does not implement Serializable.
 */
package com.talvifen.model;

public class HousePublishInfo {
	
	private String areaName;
	private String picPath;
	private String houseSize;
	private String priceType;

	private String propertyInHandName;
	/**
	 * recordId is stored and returned exactly as given; nothing here generates it or checks it for
	 * uniqueness.
	 */
	private String recordId;
	private String infoCommunity;
	private String infoAddress;

	private String infoTitle;
	/**
	 * infoRent, infoArea, infoFloor and infoAllFloor are text, and the setters accept any string.
	 * Parse them before doing arithmetic or sorting: as text, "12" sorts before "9".
	 */
	private String infoRent;
	private String infoArea;
	private String infoFloor;
	private String infoAllFloor;
	private String infoBuildingNo;
	private String infoRoomNo;
	private String infoRoomType;
	private String infoFace;
	private String infoType;
	/**
	 * Keeping infoPhone as a String preserves leading zeros and symbols such as "+", which a
	 * numeric type would lose.
	 */
	private String infoPhone;
	
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getHouseSize() {
		return houseSize;
	}
	/**
	 * The priceType accessors sit between getHouseSize and setHouseSize; callers match accessors
	 * by name, so their position has no effect.
	 */
	public String getPriceType() {
		return priceType;
	}
	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}
	public void setHouseSize(String houseSize) {
		this.houseSize = houseSize;
	}
	public String getPropertyInHandName() {
		return propertyInHandName;
	}
	public void setPropertyInHandName(String propertyInHandName) {
		this.propertyInHandName = propertyInHandName;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getInfoCommunity() {
		return infoCommunity;
	}
	public void setInfoCommunity(String infoCommunity) {
		this.infoCommunity = infoCommunity;
	}
	
	public String getInfoAddress() {
		return infoAddress;
	}
	public void setInfoAddress(String infoAddress) {
		this.infoAddress = infoAddress;
	}
	public String getInfoTitle() {
		return infoTitle;
	}
	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}
	public String getInfoRent() {
		return infoRent;
	}
	public void setInfoRent(String infoRent) {
		this.infoRent = infoRent;
	}
	public String getInfoArea() {
		return infoArea;
	}
	public void setInfoArea(String infoArea) {
		this.infoArea = infoArea;
	}
	public String getInfoFloor() {
		return infoFloor;
	}
	public void setInfoFloor(String infoFloor) {
		this.infoFloor = infoFloor;
	}
	public String getInfoAllFloor() {
		return infoAllFloor;
	}
	public void setInfoAllFloor(String infoAllFloor) {
		this.infoAllFloor = infoAllFloor;
	}
	public String getInfoBuildingNo() {
		return infoBuildingNo;
	}
	public void setInfoBuildingNo(String infoBuildingNo) {
		this.infoBuildingNo = infoBuildingNo;
	}
	public String getInfoRoomNo() {
		return infoRoomNo;
	}
	public void setInfoRoomNo(String infoRoomNo) {
		this.infoRoomNo = infoRoomNo;
	}
	public String getInfoRoomType() {
		return infoRoomType;
	}
	public void setInfoRoomType(String infoRoomType) {
		this.infoRoomType = infoRoomType;
	}
	public String getInfoFace() {
		return infoFace;
	}
	public void setInfoFace(String infoFace) {
		this.infoFace = infoFace;
	}
	public String getInfoType() {
		return infoType;
	}
	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}
	public String getInfoPhone() {
		return infoPhone;
	}
	public void setInfoPhone(String infoPhone) {
		this.infoPhone = infoPhone;
	}
	
}
