/*
 * Serializable record of thirteen text fields with a plain getter and setter each and no checks,
 * conversion or derived values; an unset field reads null.
 */
package com.talvifen.model;

import java.io.Serializable;

/**
 * Serializable with a JVM-computed serialVersionUID, which changes whenever a field is added,
 * removed or retyped; a User serialized before such a change then fails to deserialize.
 */
public class User implements Serializable {

	private String conPhone;
	private String iconImage;
	private String userAccount;
	private String userName;
	/**
	 * userid, userAccount and userName are separate strings; the class does not derive one from
	 * another, and the accessor for userid is getUserid with a lowercase i.
	 */
	private String userid;
	/**
	 * currentIntegral and membersLevel are kept as text, so any comparison or arithmetic needs
	 * parsing first.
	 */
	private String currentIntegral;
	private String gender;
	private String membersLevel;
	private String openfireAccount;
	private String ownerCall;
	/**
	 * Not transient, so default Java serialization writes it out together with the other fields.
	 */
	private String password;
	private String propertyId;
	private String propertyName;

	public String getConPhone() {
		return conPhone;
	}

	public void setConPhone(String conPhone) {
		this.conPhone = conPhone;
	}

	public String getIconImage() {
		return iconImage;
	}

	public void setIconImage(String iconImage) {
		this.iconImage = iconImage;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCurrentIntegral() {
		return currentIntegral;
	}

	public void setCurrentIntegral(String currentIntegral) {
		this.currentIntegral = currentIntegral;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMembersLevel() {
		return membersLevel;
	}

	public void setMembersLevel(String membersLevel) {
		this.membersLevel = membersLevel;
	}

	public String getOpenfireAccount() {
		return openfireAccount;
	}

	public void setOpenfireAccount(String openfireAccount) {
		this.openfireAccount = openfireAccount;
	}

	public String getOwnerCall() {
		return ownerCall;
	}

	public void setOwnerCall(String ownerCall) {
		this.ownerCall = ownerCall;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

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
