package com.sytenix.jade.bean;

/** One advert setting (type "popcount": the daily popup limit). */
public class AdverParam {
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
