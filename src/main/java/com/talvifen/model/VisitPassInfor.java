/*
 * Holds one visitor pass record as a Serializable bean of String fields with plain accessors and
 * no validation. Dates and availNumber are text, so deciding whether a pass is still usable
 * requires parsing availDate and availNumber elsewhere. Nothing here decrements availNumber or
 * compares dates.
 */
package com.talvifen.model;

import java.io.Serializable;

public class VisitPassInfor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String passId;
	private String projected;
	private String visitor;
	private String telephone;
	/**
	 * availNumber is a count held as text; unless it is parsed, "10" sorts before "9".
	 */
	private String availNumber;
	private String createDate;
	private String availDate;
	private String visitReason;
	/**
	 * houseInfoId and houseInfoName are set separately, so a caller that changes one must update
	 * the other; the class does not derive the name from the id.
	 */
	private String houseInfoId;
	private String houseInfoName;
	private String ownerId;
	private String picPath;

	public String getHouseInfoName() {
		return houseInfoName;
	}

	public void setHouseInfoName(String houseInfoName) {
		this.houseInfoName = houseInfoName;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPassId() {
		return passId;
	}

	public void setPassId(String passId) {
		this.passId = passId;
	}

	public String getProjected() {
		return projected;
	}

	public void setProjected(String projected) {
		this.projected = projected;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getHouseInfoId() {
		return houseInfoId;
	}

	public void setHouseInfoId(String houseInfoId) {
		this.houseInfoId = houseInfoId;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getVisitor() {
		return visitor;
	}

	public void setVisitor(String visitor) {
		this.visitor = visitor;
	}

	public String getAvailNumber() {
		return availNumber;
	}

	public void setAvailNumber(String availNumber) {
		this.availNumber = availNumber;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getAvailDate() {
		return availDate;
	}

	public void setAvailDate(String availDate) {
		this.availDate = availDate;
	}

	public String getVisitReason() {
		return visitReason;
	}

	public void setVisitReason(String visitReason) {
		this.visitReason = visitReason;
	}

}
