/*
 * Pairs an after-sales reason id with its display name in a serializable record. Both are Strings
 * stored and returned unchanged, and AfterSales carries the same kind of id in its own
 * afterSalesReasonId field.
 */
package com.talvifen.model;

import java.io.Serializable;

/***
 * 售后申请原因
 *
 *
 */
public class AfterSalesReason implements Serializable {

    private static final long serialVersionUID = 1L;
    private String afterSalesReasonId;
    private String afterSalesReasonName;

    public String getAfterSalesReasonId() {
        return afterSalesReasonId;
    }

    public void setAfterSalesReasonId(String afterSalesReasonId) {
        this.afterSalesReasonId = afterSalesReasonId;
    }

    public String getAfterSalesReasonName() {
        return afterSalesReasonName;
    }

    public void setAfterSalesReasonName(String afterSalesReasonName) {
        this.afterSalesReasonName = afterSalesReasonName;
    }
}
