/*
 * Holds thirty-six fields, each with a getter and setter, and no logic or validation. The types
 * are mixed: some codes and counts are int, one price is double while others are String, and three
 * flags are boolean, so callers must use the accessor matching each field's type. It is
 * Serializable without a declared serialVersionUID, so the runtime derives one from the class
 * shape, and any field change alters it.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Goods implements Serializable {

	/**
	 * appointType, cpState and goodsType are int codes defaulting to 0; this class gives no
	 * meaning to any value, so 0 may be a real code or simply unset.
	 */
	private int appointType;
	private String brand;
	private int cpState;
	private String deliveryType;
	private String goodsId;
	private String goodsName;
	private int goodsType;
	/**
	 * isEvaluate and isPutGoods are strings, not booleans, despite the is prefix; their accessors
	 * are getIsEvaluate and getIsPutGoods.
	 */
	private String isEvaluate;
	private String model;
	/**
	 * number is an int count, and the setter accepts any value, negative included.
	 */
	private int number;
	private String orderId;
	private String picUrl;
	private String projectId;
	/**
	 * salePrice is the only double price; goodsPrice and marketPrice below are strings, so
	 * comparing them with salePrice needs a parse first. Double.parseDouble throws on null or
	 * empty text.
	 */
	private double salePrice;
	private String sellerId;
	private String sellerName;
	private String supportCoupons;
	/**
	 * time, limitStartTime and limitEndTime are raw strings; no date format is enforced here.
	 */
	private String time;
	private String evaluations;
	/**
	 * goodsDesc and goodsDescription are separate fields with separate accessors; setting one
	 * leaves the other untouched.
	 */
	private String goodsDesc;
	private String goodsDescription;
	private String goodsPrice;
	private String isPutGoods;
	private String label;
	private String limitEndTime;
	private String limitStartTime;
	private String marketPrice;
	private String paymentType;
	/**
	 * remainCount, shopGoodsCount and storeRemainCount are strings, unlike the int number, so any
	 * stock arithmetic needs parsing.
	 */
	private String remainCount;
	private String sendType;
	private String shopGoodsCount;
	private String storeRemainCount;
	/**
	 * weight is a string with no unit or format fixed here.
	 */
	private String weight;
	/**
	 * The three flags default to false and use is-getters (isHasNext, isNewGoods, isSaleGoods), so
	 * bean tools see the properties as hasNext, newGoods and saleGoods.
	 */
	private boolean hasNext;
	private boolean newGoods;
	private boolean saleGoods;

	public int getAppointType() {
		return appointType;
	}

	public void setAppointType(int appointType) {
		this.appointType = appointType;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public int getCpState() {
		return cpState;
	}

	public void setCpState(int cpState) {
		this.cpState = cpState;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public String getIsEvaluate() {
		return isEvaluate;
	}

	public void setIsEvaluate(String isEvaluate) {
		this.isEvaluate = isEvaluate;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSupportCoupons() {
		return supportCoupons;
	}

	public void setSupportCoupons(String supportCoupons) {
		this.supportCoupons = supportCoupons;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getEvaluations() {
		return evaluations;
	}

	public void setEvaluations(String evaluations) {
		this.evaluations = evaluations;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getGoodsDescription() {
		return goodsDescription;
	}

	public void setGoodsDescription(String goodsDescription) {
		this.goodsDescription = goodsDescription;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getIsPutGoods() {
		return isPutGoods;
	}

	public void setIsPutGoods(String isPutGoods) {
		this.isPutGoods = isPutGoods;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLimitEndTime() {
		return limitEndTime;
	}

	public void setLimitEndTime(String limitEndTime) {
		this.limitEndTime = limitEndTime;
	}

	public String getLimitStartTime() {
		return limitStartTime;
	}

	public void setLimitStartTime(String limitStartTime) {
		this.limitStartTime = limitStartTime;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(String remainCount) {
		this.remainCount = remainCount;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getShopGoodsCount() {
		return shopGoodsCount;
	}

	public void setShopGoodsCount(String shopGoodsCount) {
		this.shopGoodsCount = shopGoodsCount;
	}

	public String getStoreRemainCount() {
		return storeRemainCount;
	}

	public void setStoreRemainCount(String storeRemainCount) {
		this.storeRemainCount = storeRemainCount;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public boolean isNewGoods() {
		return newGoods;
	}

	public void setNewGoods(boolean newGoods) {
		this.newGoods = newGoods;
	}

	public boolean isSaleGoods() {
		return saleGoods;
	}

	public void setSaleGoods(boolean saleGoods) {
		this.saleGoods = saleGoods;
	}
}
