/*
 * Holds one coupon's id, price and three state-like text fields as Strings with plain accessors
 * and a fixed serialVersionUID. couponsState, isSupport and status are independent, and no rule
 * here links their values.
 */
package com.talvifen.model;

import java.io.Serializable;

public class TeamBuyingCoupons implements Serializable {

	private static final long serialVersionUID = 1L;

	private String couponsId;

	/**
	 * price is text; parse it before any sum or comparison.
	 */
	private String price;

	private String couponsState;

	private String isSupport;

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}

	public String getCouponsState() {
		return couponsState;
	}

	public void setCouponsState(String couponsState) {
		this.couponsState = couponsState;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCouponsId() {
		return couponsId;
	}

	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}

}
