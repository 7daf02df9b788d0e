/*
 * Carries fifteen fields with plain getters and setters and no logic or validation; every String
 * field is null until set. It is Serializable with no declared serialVersionUID, so any field
 * change alters the derived one.
 */
package com.talvifen.model;

import java.io.Serializable;

public class AroundBusiness implements Serializable {

	private String address;
	private String businessId;
	private String businessName;
	private String businessTime;
	private String description;
	/**
	 * distance, latitude and longitude are the only doubles and default to 0.0 when never set, so
	 * a zero cannot be told apart from a missing value.
	 */
	private double distance;
	private String imageUrl;
	/**
	 * isVerified is a String rather than a boolean, so callers compare its text.
	 */
	private String isVerified;
	/**
	 * The field and its accessors getLable and setLable use this spelling, so renaming it changes
	 * the names callers use.
	 */
	private String lable;
	private double latitude;
	private double longitude;
	/**
	 * perConsumption, reviewNumber and score are kept as strings, so any arithmetic or sorting
	 * needs a parse that fails on null, empty or non-numeric text.
	 */
	private String perConsumption;
	private String phone;
	private String reviewNumber;
	private String score;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessTime() {
		return businessTime;
	}

	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPerConsumption() {
		return perConsumption;
	}

	public void setPerConsumption(String perConsumption) {
		this.perConsumption = perConsumption;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getReviewNumber() {
		return reviewNumber;
	}

	public void setReviewNumber(String reviewNumber) {
		this.reviewNumber = reviewNumber;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
