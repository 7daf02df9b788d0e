/*
 * Holds one goods record along with paging data as plain String properties, and is Serializable so
 * a whole record can be written and read back with Java serialization. Every field is stored as a
 * String, including prices, counts, times, page numbers and yes/no style flags. Callers must parse
 * and validate these values themselves, because no setter checks, trims or converts its argument.
 * Each getter returns exactly what the matching setter last stored, or null if it was never set.
 */
package com.talvifen.model;

import java.io.Serializable;

public class goodsBeans implements Serializable {
	/**
	 * The id is fixed, so Java serialization treats every revision of this class as compatible.
	 * Retyping an existing field, for example from String to int, makes objects serialized earlier
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String goodsId;
	private String goodsName;
	/**
	 * Both prices are kept as text, and no relation between goodsPrice and goodsActualPrice is
	 * enforced here. Any comparison or arithmetic needs parsing first, and a number format the
	 * producer chose, such as "12.50", passes through unchanged.
	 */
	private String goodsPrice;
	private String goodsActualPrice;
	private String goodsDescription;
	private String deliveryType;			//配送方式
	private String goodsUrl;
	/**
	 * The paging values are Strings, so an unset value is null rather than zero. A caller
	 * computing the next page must parse currPage: "2" becomes 2, while a null currPage makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private String currPage;				//当前页
	private String pageSize;				//每页条数
	private String totalPage;				//总页数
	/**
	 * hasNext is text, not a boolean, so a check must match the exact string the producer stored.
	 */
	private String hasNext;					//是否有下一页
	private String service;
	private String standardModel;
	private String sgBrand;
	private String newGoods;
	private String salesGoods;
	private String moduleType;
	/**
	 * The start, end and current times are stored as given, with no format or order check. A start
	 * later than the end is accepted.
	 */
	private String limitStartTime;
	private String limitEndTime;
	private String currTime;
	private String sellerId;
	private String label;
	private String supportCoupons;
	private String groupBuyDetail;
	/**
	 * groupBuyState is stored independently and is never computed from the start and end times
	 * here. Setting the times alone leaves the state unchanged.
	 */
	private String groupBuyEndTime;
	private String groupBuyStartTime;
	private String groupBuyState;
	private String sellerName;
	private String needAppointment;
	private String shopName;
	private String paymentType;
	private String shopGoodsCount;
	
	
	/**
	 * Each accessor pair reads or replaces one field directly, with no null check. Passing null to
	 * a setter clears the value, and the matching getter then returns null.
	 */
	public String getGroupBuyStartTime() {
		return groupBuyStartTime;
	}
	public void setGroupBuyStartTime(String groupBuyStartTime) {
		this.groupBuyStartTime = groupBuyStartTime;
	}
	public String getGroupBuyEndTime() {
		return groupBuyEndTime;
	}
	public void setGroupBuyEndTime(String groupBuyEndTime) {
		this.groupBuyEndTime = groupBuyEndTime;
	}
	public String getGroupBuyState() {
		return groupBuyState;
	}
	public void setGroupBuyState(String groupBuyState) {
		this.groupBuyState = groupBuyState;
	}
	
	/**
	 * These fields are declared between methods but are ordinary instance fields. None has an
	 * initializer, so each starts as null like the fields above.
	 */
	private String residueStartTime;
	private String residueEndTime;
	
	public String getResidueStartTime() {
		return residueStartTime;
	}
	public void setResidueStartTime(String residueStartTime) {
		this.residueStartTime = residueStartTime;
	}
	public String getResidueEndTime() {
		return residueEndTime;
	}
	public void setResidueEndTime(String residueEndTime) {
		this.residueEndTime = residueEndTime;
	}
	public String getSellerName() {
		return sellerName;
	}
	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	public String getShopGoodsCount() {
		return shopGoodsCount;
	}
	public void setShopGoodsCount(String shopGoodsCount) {
		this.shopGoodsCount = shopGoodsCount;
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
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getGoodsActualPrice() {
		return goodsActualPrice;
	}
	public void setGoodsActualPrice(String goodsActualPrice) {
		this.goodsActualPrice = goodsActualPrice;
	}
	public String getGoodsDescription() {
		return goodsDescription;
	}
	public void setGoodsDescription(String goodsDescription) {
		this.goodsDescription = goodsDescription;
	}
	public String getGoodsUrl() {
		return goodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	public String getCurrPage() {
		return currPage;
	}
	public void setCurrPage(String currPage) {
		this.currPage = currPage;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	public String getHasNext() {
		return hasNext;
	}
	public void setHasNext(String hasNext) {
		this.hasNext = hasNext;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getStandardModel() {
		return standardModel;
	}
	public void setStandardModel(String standardModel) {
		this.standardModel = standardModel;
	}
	public String getSgBrand() {
		return sgBrand;
	}
	public void setSgBrand(String sgBrand) {
		this.sgBrand = sgBrand;
	}
	/**
	 * totalNumber is a String like the paging fields, so it must be parsed before it is used as a
	 * count.
	 */
	private String totalNumber;
	public String getTotalNumber() {
		return totalNumber;
	}
	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
	}
	
	public String getNewGoods() {
		return newGoods;
	}
	public void setNewGoods(String newGoods) {
		this.newGoods = newGoods;
	}
	public String getSalesGoods() {
		return salesGoods;
	}
	public void setSalesGoods(String salesGoods) {
		this.salesGoods = salesGoods;
	}
	
	private String limitPrice;
	public String getLimitPrice() {
		return limitPrice;
	}
	public void setLimitPrice(String limitPrice) {
		this.limitPrice = limitPrice;
	}
	public String getModuleType() {
		return moduleType;
	}
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
	public String getLimitStartTime() {
		return limitStartTime;
	}
	public void setLimitStartTime(String limitStartTime) {
		this.limitStartTime = limitStartTime;
	}
	public String getLimitEndTime() {
		return limitEndTime;
	}
	public void setLimitEndTime(String limitEndTime) {
		this.limitEndTime = limitEndTime;
	}
	public String getCurrTime() {
		return currTime;
	}
	public void setCurrTime(String currTime) {
		this.currTime = currTime;
	}
	public String getSellerId() {
		return sellerId;
	}
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	public String getSupportCoupons() {
		return supportCoupons;
	}
	public void setSupportCoupons(String supportCoupons) {
		this.supportCoupons = supportCoupons;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	private String supportBack;
	public String getSupportBack() {
		return supportBack;
	}
	public void setSupportBack(String supportBack) {
		this.supportBack = supportBack;
	}
	public String getGroupBuyDetail() {
		return groupBuyDetail;
	}
	public void setGroupBuyDetail(String groupBuyDetail) {
		this.groupBuyDetail = groupBuyDetail;
	}
	public String getNeedAppointment() {
		return needAppointment;
	}
	public void setNeedAppointment(String needAppointment) {
		this.needAppointment = needAppointment;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	private String projectId;
	
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	private String salesNumber;
	
	public String getSalesNumber() {
		return salesNumber;
	}
	public void setSalesNumber(String salesNumber) {
		this.salesNumber = salesNumber;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	
	private String isPutGoods;
	public String getIsPutGoods() {
		return isPutGoods;
	}
	public void setIsPutGoods(String isPutGoods) {
		this.isPutGoods = isPutGoods;
	}
	
	/**
	 * The remaining stock is text, so "0" and null are different states. A caller must decide how
	 * to treat an unset count.
	 */
	private String storeRemainCount;
	
	public String getStoreRemainCount() {
		return storeRemainCount;
	}
	public void setStoreRemainCount(String storeRemainCount) {
		this.storeRemainCount = storeRemainCount;
	}
	
	
}
