/*
 * Serializable record of twenty-one fields, seventeen text and four boolean, read and written
 * through plain getters and setters with no validation. Booleans start false and text fields start
 * null until set. Nothing in the class keeps related fields consistent, so code that sets one must
 * set its partners itself.
 */
package com.talvifen.model;

import java.io.Serializable;

public class RoadAccess implements Serializable {

	private String projectId;
	private String projectName;
	private String address;
	private String buildingId;
	/**
	 * cancelDesc and rejectDesc are separate from the cancel and reject flags below; setting a
	 * flag leaves the text untouched and the reverse, so both may need setting together.
	 */
	private String cancelDesc;
	private String cell;
	private String cityId;
	private String cityName;
	private String contactName;
	private String contactTel;
	/**
	 * fullAddress is stored, not built from address or the city and province fields, so it stays
	 * as set even when those change.
	 */
	private String fullAddress;
	private String gate;
	private String provinceId;
	private String rejectDesc;
	private String roadId;
	private String userId;
	private String userType;
	/**
	 * authType holds a boolean and is read through isAuthType.
	 */
	private boolean authType;
	private boolean cancel;
	/**
	 * The field is isDefault but its accessors are isDefault and setDefault, so JavaBeans
	 * introspection reports a property called default, while tools that read fields directly see
	 * isDefault; keep both in mind when renaming.
	 */
	private boolean isDefault;
	private boolean reject;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public String getCancelDesc() {
		return cancelDesc;
	}

	public void setCancelDesc(String cancelDesc) {
		this.cancelDesc = cancelDesc;
	}

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getGate() {
		return gate;
	}

	public void setGate(String gate) {
		this.gate = gate;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getRejectDesc() {
		return rejectDesc;
	}

	public void setRejectDesc(String rejectDesc) {
		this.rejectDesc = rejectDesc;
	}

	public String getRoadId() {
		return roadId;
	}

	public void setRoadId(String roadId) {
		this.roadId = roadId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public boolean isAuthType() {
		return authType;
	}

	public void setAuthType(boolean authType) {
		this.authType = authType;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isReject() {
		return reject;
	}

	public void setReject(boolean reject) {
		this.reject = reject;
	}
}
