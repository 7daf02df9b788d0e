/*
 * Serializable record of twenty-eight fields, read and written through plain getters and setters
 * with no validation or derived values. Amounts are split across types: money is a double while
 * couponsMoney and sendMoney are text, so any total must parse the text ones first. Numeric fields
 * start at 0 and text fields at null until set.
 */
package com.talvifen.model;

import java.io.Serializable;

/**
 * Serializable with a JVM-computed serialVersionUID, so adding, removing or retyping any field
 * changes it and objects serialized before the change fail to deserialize with
 * InvalidClassException.
 */
public class ServiceOrder implements Serializable {

	private String code;
	/**
	 * A double, so sums of amounts carry binary rounding, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004; round before showing or comparing.
	 */
	private double money;
	private String orderId;
	private String orderNo;
	private int orderType;
	private String sellerName;
	private String serviceName;
	/**
	 * stamp is a long and reads 0 until set; this class does not say which unit it counts.
	 */
	private long stamp;
	/**
	 * stateId and stateText are set separately, so the text does not follow when the id changes.
	 */
	private int stateId;
	/**
	 * The accessors getmOrderNum and setmOrderNum keep the lowercase m, so JavaBeans introspection
	 * names this property mOrderNum; as far as this class goes, mOrderNum and orderNo are
	 * unrelated fields.
	 */
	private String mOrderNum;
	private String appointDate;
	private String couponsId;
	private String couponsMoney;
	private String cpType;
	private String createDate;
	/**
	 * errorMsg and result are independent; nothing sets one from the other.
	 */
	private String errorMsg;
	private String filePath;
	private String goods;
	private String ownerAddr;
	private String ownerName;
	private String ownerPhone;
	/**
	 * payment, result and type are ints with no constants defined here, so their codes must match
	 * whatever sets them.
	 */
	private int payment;
	private String projectName;
	private String remarks;
	private int result;
	private String sendMoney;
	private String stateText;
	private int type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getmOrderNum() {
		return mOrderNum;
	}

	public void setmOrderNum(String mOrderNum) {
		this.mOrderNum = mOrderNum;
	}

	public String getAppointDate() {
		return appointDate;
	}

	public void setAppointDate(String appointDate) {
		this.appointDate = appointDate;
	}

	public String getCouponsId() {
		return couponsId;
	}

	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}

	public String getCouponsMoney() {
		return couponsMoney;
	}

	public void setCouponsMoney(String couponsMoney) {
		this.couponsMoney = couponsMoney;
	}

	public String getCpType() {
		return cpType;
	}

	public void setCpType(String cpType) {
		this.cpType = cpType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public String getOwnerAddr() {
		return ownerAddr;
	}

	public void setOwnerAddr(String ownerAddr) {
		this.ownerAddr = ownerAddr;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getSendMoney() {
		return sendMoney;
	}

	public void setSendMoney(String sendMoney) {
		this.sendMoney = sendMoney;
	}

	public String getStateText() {
		return stateText;
	}

	public void setStateText(String stateText) {
		this.stateText = stateText;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
