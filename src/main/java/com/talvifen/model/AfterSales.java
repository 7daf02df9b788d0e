/*
 * Holds one after-sales request as a plain serializable record. State, return type and reason each
 * appear as an id next to a display name, alongside the refund amount, description, attachments,
 * shop and the latest action. Nothing here links an id to its name or checks a value: each setter
 * stores what it gets, and each getter returns it.
 */
package com.talvifen.model;

import java.io.Serializable;

/***
 * 售后申请订单
 *
 *
 */
public class AfterSales implements Serializable {

    /**
     * Kept fixed at 1. Java serialization compares this value when it reads an instance back, so
     * changing it makes copies written under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String afterSalesId;//售后订单ID
    /**
     * The state and type ids are primitive ints, so an unset record reports 0 for them. The reason
     * id is a String and starts as null.
     */
    private int afterSalesStateId;//售后状态
    private String afterSalesStateName;//售后状态名称
    private int afterSalesTypeId;//退货类型
    private String afterSalesTypeName;//退货类型名称
    private String afterSalesReasonId;//退货原因ID
    private String afterSalesReason;//退货原因
    /**
     * Kept as a double exactly as set. This class does no rounding or range check, so any value,
     * negative or fractional, passes through unchanged.
     */
    private double refundAmount;//退款金额
    private String details;//详细描述
    /**
     * The field name starts with a capital letter, so the setter below assigns it without this.
     * Its lowercase parameter does not shadow the field.
     */
    private String Attachments;  //附件
    private String sellerShop;//店铺名
    private String sellerId;//店铺ID
    private String latestActionTitle;//最新动作的名字
    /**
     * Held as text and never parsed into a date here, so its format is whatever the caller stores.
     */
    private String latestTime;//最新的动作时间

    public String getLatestActionTitle() {
        return latestActionTitle;
    }

    public void setLatestActionTitle(String latestActionTitle) {
        this.latestActionTitle = latestActionTitle;
    }

    public String getLatestTime() {
        return latestTime;
    }

    public void setLatestTime(String latestTime) {
        this.latestTime = latestTime;
    }

    public String getSellerShop() {
        return sellerShop;
    }

    public void setSellerShop(String sellerShop) {
        this.sellerShop = sellerShop;
    }

    public String getAfterSalesId() {
        return afterSalesId;
    }

    public void setAfterSalesId(String afterSalesId) {
        this.afterSalesId = afterSalesId;
    }

    public int getAfterSalesStateId() {
        return afterSalesStateId;
    }

    public void setAfterSalesStateId(int afterSalesStateId) {
        this.afterSalesStateId = afterSalesStateId;
    }

    public String getAfterSalesStateName() {
        return afterSalesStateName;
    }

    public void setAfterSalesStateName(String afterSalesStateName) {
        this.afterSalesStateName = afterSalesStateName;
    }

    public int getAfterSalesTypeId() {
        return afterSalesTypeId;
    }

    public void setAfterSalesTypeId(int afterSalesTypeId) {
        this.afterSalesTypeId = afterSalesTypeId;
    }

    public String getAfterSalesTypeName() {
        return afterSalesTypeName;
    }

    public void setAfterSalesTypeName(String afterSalesTypeName) {
        this.afterSalesTypeName = afterSalesTypeName;
    }

    public String getAfterSalesReason() {
        return afterSalesReason;
    }

    public void setAfterSalesReason(String afterSalesReason) {
        this.afterSalesReason = afterSalesReason;
    }


    public double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getAttachments() {
        return Attachments;
    }

    public void setAttachments(String attachments) {
        Attachments = attachments;
    }


    public String getAfterSalesReasonId() {
        return afterSalesReasonId;
    }

    public void setAfterSalesReasonId(String afterSalesReasonId) {
        this.afterSalesReasonId = afterSalesReasonId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }
}
