/*
 * Carries one coupon's fields in a serializable record. These cover identifiers and batch, title
 * and type, discount, quantities, amount, limit and sharing flags, the usage condition price,
 * description, creator data, and the goods the coupon applies to. Accessors read and write single
 * fields, and no value is computed from another, so amount, discount and validAmount are never
 * reconciled here.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Coupons implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cpId;//代金券ID
	private String cpNo;//标准码
	private String batchNumber;//批次号
	private String cpTitle;//代金券的标题
	/**
	 * Primitive int with a default of 0. The type codes themselves are not defined in this class.
	 */
	private int cpType;//优惠券种类
	/**
	 * The discount is a String while amount is a double, so the two are set and read independently
	 * and no parsing joins them.
	 */
	private String discount;//优惠折扣
	/**
	 * givenNumber, buyNumber, isLimit and isShared are boxed Integers. Each reads null until set,
	 * and unboxing a null into an int throws a NullPointerException.
	 */
	private Integer givenNumber;//购买，赠送数量
	private Integer buyNumber;//购买代金券数量(不一定包含赠送)
	private double amount;//优惠金额
	private Integer isLimit;//是否限时
	private Integer isShared;//限额分摊
	/**
	 * Plain double with a default of 0.0. No check here compares it with amount or with any order
	 * total.
	 */
	private double conditionsPrice;//使用条件
	private String description;//代金券的描述
	private String sellerId;//新增代金券的用户
	/**
	 * The creation date is kept as an unparsed String, and its accessors keep the field's
	 * spelling: getCreatDate and setCreatDate.
	 */
	private String creatDate;
	private String creator;//申请人姓名
	/**
	 * A double separate from amount, with a default of 0.0. Nothing here derives one from the
	 * other.
	 */
	private double validAmount;
	/**
	 * goodsType is an int with a default of 0, while goodsId is a String with a default of null.
	 */
	private int goodsType;//商品类型
	private String goodsId;//商品编号

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getCpNo() {
		return cpNo;
	}

	public void setCpNo(String cpNo) {
		this.cpNo = cpNo;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public String getCpTitle() {
		return cpTitle;
	}

	public void setCpTitle(String cpTitle) {
		this.cpTitle = cpTitle;
	}

	public int getCpType() {
		return cpType;
	}

	public void setCpType(int cpType) {
		this.cpType = cpType;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public Integer getGivenNumber() {
		return givenNumber;
	}

	public void setGivenNumber(Integer givenNumber) {
		this.givenNumber = givenNumber;
	}

	public Integer getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(Integer buyNumber) {
		this.buyNumber = buyNumber;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Integer getIsLimit() {
		return isLimit;
	}

	public void setIsLimit(Integer isLimit) {
		this.isLimit = isLimit;
	}

	public Integer getIsShared() {
		return isShared;
	}

	public void setIsShared(Integer isShared) {
		this.isShared = isShared;
	}

	public double getConditionsPrice() {
		return conditionsPrice;
	}

	public void setConditionsPrice(double conditionsPrice) {
		this.conditionsPrice = conditionsPrice;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getCreatDate() {
		return creatDate;
	}
	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}

	public double getValidAmount() {
		return validAmount;
	}

	public void setValidAmount(double validAmount) {
		this.validAmount = validAmount;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
}
