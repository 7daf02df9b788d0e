/*
 * Holds five plain string fields with getters and setters, including operationTime, so callers do
 * any date parsing or formatting. It is Serializable with no declared serialVersionUID, so the
 * runtime derives one from the class shape, and adding or removing a field changes it.
 */
package com.talvifen.model;

import java.io.Serializable;

public class AfterSalesHistory implements Serializable {

	private String afterSalesId;
	private String attachments;
	private String content;
	private String operationName;
	private String operationTime;

	public String getAfterSalesId() {
		return afterSalesId;
	}

	public void setAfterSalesId(String afterSalesId) {
		this.afterSalesId = afterSalesId;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}
}
