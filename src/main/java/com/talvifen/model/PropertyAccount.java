/*
 * Holds one property-fee account record as a Serializable bean of String fields with unchecked
 * getters and setters. Amounts such as receivable, alreadyMoney, currentCost, unpaidAmount and
 * yuShouBalance are stored as text, so any sum or comparison must parse them first and must handle
 * null for values that were never set. Nothing here keeps these amounts consistent with each
 * other.
 */
package com.talvifen.model;

import java.io.Serializable;

public class PropertyAccount implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String userId;
	private String buildingId;
	private String billType;
	private String settlementStatus;
	private String receivableId;
	/**
	 * receivable, alreadyMoney and unpaidAmount are set independently. For example, with
	 * receivable "100" and alreadyMoney "40", this class does not produce unpaidAmount "60"; the
	 * caller must set it.
	 */
	private String receivable;
	private String alreadyMoney;
	private String costType;
	private String payStyle;
	private String propertyDate; //有效期
	private String currentCost;  //费用合计
	private String unpaidAmount;  //待付款
	/**
	 * paySerNo, fiId and receivableId are opaque text values, stored and returned unchanged.
	 */
	private String paySerNo;
	private String fiId;
	private String phone;
	private String projectId;
	/**
	 * As text, "0.10" and "0.1" are different strings even though their values are equal, so
	 * compare yuShouBalance only after parsing it.
	 */
	private String yuShouBalance;	//预缴余额

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getBuildingId() {
		return buildingId;
	}
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	public String getBillType() {
		return billType;
	}
	public void setBillType(String billType) {
		this.billType = billType;
	}
	public String getSettlementStatus() {
		return settlementStatus;
	}
	public void setSettlementStatus(String settlementStatus) {
		this.settlementStatus = settlementStatus;
	}
	public String getReceivableId() {
		return receivableId;
	}
	public void setReceivableId(String receivableId) {
		this.receivableId = receivableId;
	}
	public String getReceivable() {
		return receivable;
	}
	public void setReceivable(String receivable) {
		this.receivable = receivable;
	}
	public String getAlreadyMoney() {
		return alreadyMoney;
	}
	public void setAlreadyMoney(String alreadyMoney) {
		this.alreadyMoney = alreadyMoney;
	}
	public String getCostType() {
		return costType;
	}
	public void setCostType(String costType) {
		this.costType = costType;
	}
	public String getPayStyle() {
		return payStyle;
	}
	public void setPayStyle(String payStyle) {
		this.payStyle = payStyle;
	}
	public String getPropertyDate() {
		return propertyDate;
	}
	public void setPropertyDate(String propertyDate) {
		this.propertyDate = propertyDate;
	}
	public String getCurrentCost() {
		return currentCost;
	}
	public void setCurrentCost(String currentCost) {
		this.currentCost = currentCost;
	}
	public String getUnpaidAmount() {
		return unpaidAmount;
	}
	public void setUnpaidAmount(String unpaidAmount) {
		this.unpaidAmount = unpaidAmount;
	}
	public String getPaySerNo() {
		return paySerNo;
	}
	public void setPaySerNo(String paySerNo) {
		this.paySerNo = paySerNo;
	}
	public String getFiId() {
		return fiId;
	}
	public void setFiId(String fiId) {
		this.fiId = fiId;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getYuShouBalance() {
		return yuShouBalance;
	}
	public void setYuShouBalance(String yuShouBalance) {
		this.yuShouBalance = yuShouBalance;
	}
}
