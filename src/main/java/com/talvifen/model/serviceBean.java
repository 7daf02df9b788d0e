/*
 * Carries one service item's picture URL, description, name, price, payment and coupon details as
 * Serializable String properties. It has no logic: each getter returns what its setter stored, and
 * null before that.
 */
package com.talvifen.model;

import java.io.Serializable;

public class serviceBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String picUrl;
	private String goodsDescribetion;
	/**
	 * The bean property derived from getGoodsname/setGoodsname is "goodsname", all lower case.
	 * Tools that map properties by name will not match it to a "goodsName" key.
	 */
	private String goodsname;
	/**
	 * The price is stored as text, so it must be parsed before any arithmetic.
	 */
	private String goodsPrice;
	private String payService;
	private String paymentType;
	private String priceDesc;
	private String supportCoupons;
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getGoodsDescribetion() {
		return goodsDescribetion;
	}
	public void setGoodsDescribetion(String goodsDescribetion) {
		this.goodsDescribetion = goodsDescribetion;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getPayService() {
		return payService;
	}
	public void setPayService(String payService) {
		this.payService = payService;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getPriceDesc() {
		return priceDesc;
	}
	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}
	public String getSupportCoupons() {
		return supportCoupons;
	}
	public void setSupportCoupons(String supportCoupons) {
		this.supportCoupons = supportCoupons;
	}
	
}
