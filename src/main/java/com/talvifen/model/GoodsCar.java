/*
 * Holds four string fields for a goods id, name, picture and price, with getters and setters and
 * no checks.
 */
package com.talvifen.model;

import java.io.Serializable;

public class GoodsCar implements Serializable {

	private String goodsId;
	private String goodsName;
	private String goodsPic;
	/**
	 * goodsPrice is a string, so totals need parsing, and a null or non-numeric value fails to
	 * parse.
	 */
	private String goodsPrice;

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

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
}
