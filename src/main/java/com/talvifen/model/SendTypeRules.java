/*
 * Stores the values of one rule as Strings with plain accessors and computes nothing. Weights and
 * fees are text, so any fee calculation elsewhere must first parse firstWeight, firstFee,
 * addWeight and addFee.
 */
package com.talvifen.model;

import java.io.Serializable;

/**
 * 商品运费规则
 */
public class SendTypeRules implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 商品运费规则部门物业等级id */
	private String stId;

	/** 部门物业等级id */
	private String type;

	/** 物业等级 */
	private String level;

	/**
	 * desc has no fixed format here; the setter stores any text, including null.
	 */
	private String desc;

	/** 规则id */
	private String ruleId;

	/** 运费规则子项 5：配送费（按重量分），6：包邮 */
	private String sendMoney;

	/** 首重 */
	private String firstWeight;

	/** 首重费用 */
	private String firstFee;

	/** 续重 */
	private String addWeight;

	/** 续重费用 */
	private String addFee;

	public String getStId() {
		return stId;
	}

	public void setStId(String stId) {
		this.stId = stId;
	}

	public String getAddFee() {
		return addFee;
	}

	public void setAddFee(String addFee) {
		this.addFee = addFee;
	}

	public String getAddWeight() {
		return addWeight;
	}

	public void setAddWeight(String addWeight) {
		this.addWeight = addWeight;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFirstFee() {
		return firstFee;
	}

	public void setFirstFee(String firstFee) {
		this.firstFee = firstFee;
	}

	public String getFirstWeight() {
		return firstWeight;
	}

	public void setFirstWeight(String firstWeight) {
		this.firstWeight = firstWeight;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendMoney() {
		return sendMoney;
	}

	/**
	 * The setter accepts any string and does not limit sendMoney to the listed codes, so callers
	 * must check the value before choosing a fee branch.
	 */
	public void setSendMoney(String sendMoney) {
		this.sendMoney = sendMoney;
	}

}
