/*
 * Serializable bean of five String fields with plain accessors and no validation.
 */
package com.talvifen.model;

import java.io.Serializable;

public class Second implements Serializable {

	private static final long serialVersionUID = 1L;
	private String gcId;
	private String gcName;
	private String clientShow;
	private String ParentId;
	private String GoodsUrl;
	public String getGcId() {
		return gcId;
	}
	public void setGcId(String gcId) {
		this.gcId = gcId;
	}
	public String getGcName() {
		return gcName;
	}
	public void setGcName(String gcName) {
		this.gcName = gcName;
	}
	public String getClientShow() {
		return clientShow;
	}
	public void setClientShow(String clientShow) {
		this.clientShow = clientShow;
	}
	public String getParentId() {
		return ParentId;
	}
	/**
	 * ParentId and GoodsUrl start with capitals, so their setters assign without this: each
	 * parameter name differs from its field in case and does not shadow it.
	 */
	public void setParentId(String parentId) {
		ParentId = parentId;
	}
	public String getGoodsUrl() {
		return GoodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		GoodsUrl = goodsUrl;
	}
}
