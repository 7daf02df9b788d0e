/*
 * Holds one after-sales case as a Serializable bean of String fields with plain accessors. The
 * state and the type each appear twice, as an id and as a display name, and the class does not
 * keep each pair in step: setting afterSalesStateId leaves afterSalesStateName unchanged.
 * refundAmount and latestTime are text and must be parsed before arithmetic or ordering.
 */
package com.talvifen.model;

import java.io.Serializable;

public class TbgAfterSaleBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String afterSalesId;

	private String couponsCode;

	private String afterSalesStateId;
	private String afterSalesStateName;
	private String afterSalesTypeId;
	private String afterSalesTypeName;
	/**
	 * afterSalesReason holds text, while afterSaleReasonId holds an id. The two are set
	 * separately, and nothing here checks that they agree.
	 */
	private String afterSalesReason;
	private String refundAmount;
	private String details;
	/**
	 * Unlike its neighbours, Attachments starts with a capital. setAttachments writes it through
	 * this.Attachments and getAttachments returns it, so the accessor names keep the usual form.
	 */
	private String Attachments;
	private String sellerShop;
	private String latestActionTitle;
	private String latestTime;
	private String afterSaleReasonId;
	
	
	public String getAfterSalesId() {
		return afterSalesId;
	}

	public void setAfterSalesId(String afterSalesId) {
		this.afterSalesId = afterSalesId;
	}

	public String getCouponsCode() {
		return couponsCode;
	}

	public void setCouponsCode(String couponsCode) {
		this.couponsCode = couponsCode;
	}

	public String getAfterSalesStateId() {
		return afterSalesStateId;
	}

	public void setAfterSalesStateId(String afterSalesStateId) {
		this.afterSalesStateId = afterSalesStateId;
	}

	public String getAfterSalesStateName() {
		return afterSalesStateName;
	}

	public void setAfterSalesStateName(String afterSalesStateName) {
		this.afterSalesStateName = afterSalesStateName;
	}

	public String getAfterSalesTypeId() {
		return afterSalesTypeId;
	}

	public void setAfterSalesTypeId(String afterSalesTypeId) {
		this.afterSalesTypeId = afterSalesTypeId;
	}

	public String getAfterSalesTypeName() {
		return afterSalesTypeName;
	}

	public void setAfterSalesTypeName(String afterSalesTypeName) {
		this.afterSalesTypeName = afterSalesTypeName;
	}

	public String getAfterSalesReason() {
		return afterSalesReason;
	}

	public void setAfterSalesReason(String afterSalesReason) {
		this.afterSalesReason = afterSalesReason;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getAttachments() {
		return Attachments;
	}

	public void setAttachments(String attachments) {
		this.Attachments = attachments;
	}

	public String getSellerShop() {
		return sellerShop;
	}

	public void setSellerShop(String sellerShop) {
		this.sellerShop = sellerShop;
	}

	public String getLatestActionTitle() {
		return latestActionTitle;
	}

	public void setLatestActionTitle(String latestActionTitle) {
		this.latestActionTitle = latestActionTitle;
	}

	public String getLatestTime() {
		return latestTime;
	}

	public void setLatestTime(String latestTime) {
		this.latestTime = latestTime;
	}

	/**
	 * afterSaleReasonId lacks the "s" found in the other afterSales names, so its accessors are
	 * getAfterSaleReasonId and setAfterSaleReasonId.
	 */
	public String getAfterSaleReasonId() {
		return afterSaleReasonId;
	}

	public void setAfterSaleReasonId(String afterSaleReasonId) {
		this.afterSaleReasonId = afterSaleReasonId;
	}
}
