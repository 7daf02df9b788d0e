/*
 * Holds six string fields with plain getters and setters; no field is validated and each is null
 * until set.
 */
package com.talvifen.model;

import java.io.Serializable;

public class BackFoundDetail implements Serializable {

	/**
	 * allTicketsNum and totalMoney are strings, so numeric use needs a parse that fails on null or
	 * non-numeric text.
	 */
	private String allTicketsNum;
	private String backOrderId;
	private String backReason;
	/**
	 * backState and submitTime are raw strings too, and this class assigns no meaning or format to
	 * their values.
	 */
	private String backState;
	private String submitTime;
	private String totalMoney;

	public String getAllTicketsNum() {
		return allTicketsNum;
	}

	public void setAllTicketsNum(String allTicketsNum) {
		this.allTicketsNum = allTicketsNum;
	}

	public String getBackOrderId() {
		return backOrderId;
	}

	public void setBackOrderId(String backOrderId) {
		this.backOrderId = backOrderId;
	}

	public String getBackReason() {
		return backReason;
	}

	public void setBackReason(String backReason) {
		this.backReason = backReason;
	}

	public String getBackState() {
		return backState;
	}

	public void setBackState(String backState) {
		this.backState = backState;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
}
