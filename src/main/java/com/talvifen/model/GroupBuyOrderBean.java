/*
 * Holds one group-buy order: timing, prices, order and buyer ids, shop and contact details, goods
 * information, ticket data, and several refund-support switches. Every field, money and counts
 * included, is a String kept exactly as set, so no arithmetic, format check or parsing happens
 * here. The accessors are independent: setting one never updates another, and every field starts
 * as null.
 */
package com.talvifen.model;

import java.io.Serializable;

public class GroupBuyOrderBean implements Serializable {

	/**serialVersionUID*/
	private static final long serialVersionUID = 1L;

	/**
	 * Both times are plain text. Comparing them, or checking whether the group buy is running,
	 * requires parsing them first.
	 */
	private String groupBuyEndTime;//团购结束时间
	private String groupBuyStartTime;//团购开始时间
	/**
	 * goodsActualPrice, goodsPrice and totalMoney are three separate strings. For example, setting
	 * goodsPrice to "99" leaves goodsActualPrice null until it is set as well.
	 */
	private String goodsActualPrice;	//实际价格
	
	/**
	 * Nothing here keeps quantityRefund at or below quantity; both are unparsed text.
	 */
	private String quantityRefund;//退货数量
	/**
	 * orderId and orderNum are separate fields, and neither is filled from the other.
	 */
	private String orderId;
	private String goodsId;//商品编号
	private String userId;
	private String shopName;
	private String address;//地址
	private String linkName;// 联系人
	private String linkTel;	// 联系人电话
	private String goodsName;	//商品名称
	private String sellerId;
	private String label;// 标签
	private String goodsDescription;//商品描述
	/**
	 * isRefund is a String rather than a boolean, so this class does not fix its permitted values.
	 */
	private String isRefund;//是否允许退货
	private String orderStatus;//订单状态
	private String quantity;//数量
	private String orderNum;//订单号
	private String createDate;//下单时间
	private String gbTitle;//团购标题
	private String gbTickets;//票号
	/**
	 * payMoney is not computed from totalMoney and couponsMoney. Setting totalMoney to "100" and
	 * couponsMoney to "20" leaves payMoney null until setPayMoney is called.
	 */
	private String totalMoney;//团购金额
	private String couponsMoney;//优惠的金额
	private String payMoney;//支付的金额
	private String needAppointment;//消费前是否需要预约
	private String expDate;//有效期
	/**
	 * The leading lowercase m in this name gives the accessor pair getmDetail and setmDetail. Any
	 * code that maps fields to accessors by name has to match those exact spellings.
	 */
	private String mDetail;
	/**
	 * supportBack, supportBackAtAll and supportBackAtPast are three independent String flags, and
	 * no accessor relates them.
	 */
	private String supportBack;
	private String supportBackAtAll;
	/**
	 * Text only, like the other flags; this class neither validates nor applies it.
	 */
	private String supportCoupons;//承担优惠券
	private String supportBackAtPast;
	private String groupByDetail;//团购详情
	/**
	 * Stored as given; nothing here checks that it is a well-formed address.
	 */
	private String goodsUrl;//商品图片地址
	private String goodsPrice;//商品原始价格
	
	

	public String getmDetail() {
		return mDetail;
	}

	public void setmDetail(String mDetail) {
		this.mDetail = mDetail;
	}

	public String getSupportCoupons() {
		return supportCoupons;
	}

	public void setSupportCoupons(String supportCoupons) {
		this.supportCoupons = supportCoupons;
	}

	public String getGroupBuyEndTime() {
		return groupBuyEndTime;
	}

	public void setGroupBuyEndTime(String groupBuyEndTime) {
		this.groupBuyEndTime = groupBuyEndTime;
	}

	public String getGroupBuyStartTime() {
		return groupBuyStartTime;
	}

	public void setGroupBuyStartTime(String groupBuyStartTime) {
		this.groupBuyStartTime = groupBuyStartTime;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}

	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}

	public String getGoodsActualPrice() {
		return goodsActualPrice;
	}

	public void setGoodsActualPrice(String goodsActualPrice) {
		this.goodsActualPrice = goodsActualPrice;
	}

	public String getQuantityRefund() {
		return quantityRefund;
	}

	public void setQuantityRefund(String quantityRefund) {
		this.quantityRefund = quantityRefund;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGbTickets() {
		return gbTickets;
	}

	public void setGbTickets(String gbTickets) {
		this.gbTickets = gbTickets;
	}

	public String getGbTitle() {
		return gbTitle;
	}

	public void setGbTitle(String gbTitle) {
		this.gbTitle = gbTitle;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	
	public String getCouponsMoney() {
		return couponsMoney;
	}

	public void setCouponsMoney(String couponsMoney) {
		this.couponsMoney = couponsMoney;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getNeedAppointment() {
		return needAppointment;
	}

	public void setNeedAppointment(String needAppointment) {
		this.needAppointment = needAppointment;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getIsRefund() {
		return isRefund;
	}

	public void setIsRefund(String isRefund) {
		this.isRefund = isRefund;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getSupportBackAtAll() {
		return supportBackAtAll;
	}

	public void setSupportBackAtAll(String supportBackAtAll) {
		this.supportBackAtAll = supportBackAtAll;
	}

	public String getSupportBackAtPast() {
		return supportBackAtPast;
	}

	public void setSupportBackAtPast(String supportBackAtPast) {
		this.supportBackAtPast = supportBackAtPast;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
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

	public String getGroupByDetail() {
		return groupByDetail;
	}

	public void setGroupByDetail(String groupByDetail) {
		this.groupByDetail = groupByDetail;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSupportBack() {
		return supportBack;
	}

	public void setSupportBack(String supportBack) {
		this.supportBack = supportBack;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	
}
