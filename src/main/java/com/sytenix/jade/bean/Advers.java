/*
 * A Serializable advert record, so it can be passed inside an Intent or Bundle. It has getters
 * only, and no setters.
 */
package com.sytenix.jade.bean;

import java.io.Serializable;

/** One advert: adverType "0" web page, "1" coupon, "2"-"4" booking. */
public class Advers implements Serializable {
    private String id;
    private String adverType;
    private String title;
    private String taskList;
    private String linkurl;
    /**
     * Both counts are kept as text, so a caller must parse them before comparing or doing
     * arithmetic.
     */
    private String allCount;
    private String fetchCount;
    /**
     * The only numeric field; every other value arrives as a string.
     */
    private int displayPriority;
    /**
     * The show times are stored as plain strings and are not parsed in this class.
     */
    private String showTimeBegin;
    private String showTimeEnd;
    private String imgurl;
    private String imgsmallurl;

    public String getId() { return id; }
    public String getAdverType() { return adverType; }
    public String getTitle() { return title; }
    public String getTaskList() { return taskList; }
    public String getLinkurl() { return linkurl; }
    public String getAllCount() { return allCount; }
    public String getFetchCount() { return fetchCount; }
    public int getDisplayPriority() { return displayPriority; }
    public String getShowTimeBegin() { return showTimeBegin; }
    public String getShowTimeEnd() { return showTimeEnd; }
    public String getImgurl() { return imgurl; }
    public String getImgsmallurl() { return imgsmallurl; }
}
