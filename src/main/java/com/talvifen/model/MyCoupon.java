/*
 * Describes one coupon held by a user as a Serializable bean of String fields with plain
 * accessors. Dates, prices, the discount and the counts are all text, so callers must parse them
 * before comparing or computing, and a null field means the value was never set. The fixed
 * serialVersionUID keeps previously serialized instances readable after fields are added, as long
 * as existing field types stay compatible.
 */
package com.talvifen.model;

import java.io.Serializable;

public class MyCoupon implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cpNo;
	private String startDate;
	private String endDate;
	private String ticketstype;  //此处ticketstype为固定的X,Y。X为优惠卷，Y为代金券
	/**
	 * preferentialPrice, discount and conditionsPrice are stored independently, and nothing here
	 * ties them to ticketstype, so any combination can be set.
	 */
	private String preferentialPrice;
	private String discount;
	private String conditionsPrice;
	/**
	 * buyNumber and givenNumber are counts kept as text. Compared as strings, "10" sorts before
	 * "9", so parse them first.
	 */
	private String buyNumber;
	private String givenNumber;
	private String cpId;
	private String state;
	private String cpProperty;
	private String supportSpCategory;
	private String supportFwCategory;
	private String supportTgCategory;
	/**
	 * supportGoodsIds is a single String, not a collection; the setter stores it as given, and
	 * nothing here splits or checks it.
	 */
	private String supportGoodsIds;
	private String marketName;
	private String logoUrl;
	private String property;//来源 0 普通  1 抽奖卷 2 后台发放 3  浏览商品
	private String cpModule;//所属模块
	/**
	 * isChoose is text rather than a boolean, so it can be null or any value. Compare it with
	 * equals, not ==.
	 */
	private String isChoose;
	
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getTicketstype() {
		return ticketstype;
	}
	public void setTicketstype(String ticketstype) {
		this.ticketstype = ticketstype;
	}
	public String getPreferentialPrice() {
		return preferentialPrice;
	}
	public void setPreferentialPrice(String preferentialPrice) {
		this.preferentialPrice = preferentialPrice;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getConditionsPrice() {
		return conditionsPrice;
	}
	public void setConditionsPrice(String conditionsPrice) {
		this.conditionsPrice = conditionsPrice;
	}
	public String getBuyNumber() {
		return buyNumber;
	}
	public void setBuyNumber(String buyNumber) {
		this.buyNumber = buyNumber;
	}
	public String getGivenNumber() {
		return givenNumber;
	}
	public void setGivenNumber(String givenNumber) {
		this.givenNumber = givenNumber;
	}
	public String getCpNo() {
		return cpNo;
	}
	public void setCpNo(String cpNo) {
		this.cpNo = cpNo;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * Static accessor for the serialization constant; it returns 1L whatever the instance and
	 * reads no coupon field.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getCpId() {
		return cpId;
	}
	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
	public String getCpProperty() {
		return cpProperty;
	}
	public void setCpProperty(String cpProperty) {
		this.cpProperty = cpProperty;
	}
	public String getSupportSpCategory() {
		return supportSpCategory;
	}
	public void setSupportSpCategory(String supportSpCategory) {
		this.supportSpCategory = supportSpCategory;
	}
	public String getSupportFwCategory() {
		return supportFwCategory;
	}
	public void setSupportFwCategory(String supportFwCategory) {
		this.supportFwCategory = supportFwCategory;
	}
	public String getSupportTgCategory() {
		return supportTgCategory;
	}
	public void setSupportTgCategory(String supportTgCategory) {
		this.supportTgCategory = supportTgCategory;
	}
	public String getSupportGoodsIds() {
		return supportGoodsIds;
	}
	public void setSupportGoodsIds(String supportGoodsIds) {
		this.supportGoodsIds = supportGoodsIds;
	}
	public String getMarketName() {
		return marketName;
	}
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getCpModule() {
		return cpModule;
	}
	public void setCpModule(String cpModule) {
		this.cpModule = cpModule;
	}
	public String getIsChoose() {
		return isChoose;
	}
	public void setIsChoose(String isChoose) {
		this.isChoose = isChoose;
	}
}
