/*
 * Serializable record of three text fields with getters and setters only.
 */
package com.talvifen.model;

import java.io.Serializable;

public class offerOrderBean implements Serializable {

	/**
	 * isSuccess is text rather than a boolean, so callers compare it as a string; it reads null
	 * until set.
	 */
	private String isSuccess;
	private String orderId;
	private String orderNum;

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
}
