/*
 * Holds one group-buying item's name, description, price, support type, market, picture, details,
 * usage notes, phone and ticket data as a Serializable bean. salePrice and supporttype are ints,
 * while every other value is a String.
 */
package com.talvifen.model;

import java.io.Serializable;

public class teamBuyinggoods implements Serializable{
	private static final long serialVersionUID = 1L;
	private String goodsName;
	private String goodsDescrib;
	/**
	 * As primitive ints, salePrice and supporttype default to 0 rather than null, so "never set"
	 * cannot be told apart from an explicit 0.
	 */
	private int salePrice;
	private int supporttype;
	private String marketName;
	/**
	 * Several fields start with a capital letter. Their setters assign without "this." because the
	 * parameter names differ in case, and getPicUrl still exposes the bean property "picUrl".
	 */
	private String PicUrl;
	private String TeamBuyingDetails;				//商品详情
	private String HowToUse;						//使用说明
	private String telPhone;                        //拨打电话
	
	public String getTelPhone() {
		return telPhone;
	}
	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}
	/**
	 * The ticket count and state are Strings, so a count such as "3" must be parsed before use.
	 */
	private String TeamBuyingTickets;               // 购买可团购券张数
	private String TeamBuyingTicketsState;           // 可否购买
	
	public String getTeamBuyingTickets() {
		return TeamBuyingTickets;
	}
	public void setTeamBuyingTickets(String teamBuyingTickets) {
		TeamBuyingTickets = teamBuyingTickets;
	}
	public String getTeamBuyingTicketsState() {
		return TeamBuyingTicketsState;
	}
	public void setTeamBuyingTicketsState(String teamBuyingTicketsState) {
		TeamBuyingTicketsState = teamBuyingTicketsState;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsDescrib() {
		return goodsDescrib;
	}
	public void setGoodsDescrib(String goodsDescrib) {
		this.goodsDescrib = goodsDescrib;
	}
	public int getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(int salePrice) {
		this.salePrice = salePrice;
	}
	public int getSupporttype() {
		return supporttype;
	}
	public void setSupporttype(int supporttype) {
		this.supporttype = supporttype;
	}
	public String getMarketName() {
		return marketName;
	}
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}
	public String getTeamBuyingDetails() {
		return TeamBuyingDetails;
	}
	public void setTeamBuyingDetails(String teamBuyingDetails) {
		TeamBuyingDetails = teamBuyingDetails;
	}
	public String getHowToUse() {
		return HowToUse;
	}
	public void setHowToUse(String howToUse) {
		HowToUse = howToUse;
	}
	

}
