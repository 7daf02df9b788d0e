/*
 * Plain data holder for one notice from the getNoticeNew reply, filled by Gson in
 * OpenDoorShowWhatUtil.show(). Within OpenDoorShowWhatUtil only areaId is read, to match notices
 * against the user's stored notice area; the other fields are carried through to
 * OpenAdvertisingUtil.getAdvers.
 */
package com.sytenix.jade.bean;

public class NoticeNew {

    /**
     * Int fields such as this default to 0 when the reply omits them, since Gson leaves absent
     * fields untouched.
     */
    private int noticeId;
    /**
     * Compared with == against the parsed stored area id. A notice whose JSON lacks this field
     * keeps the int default 0, so it matches only when the stored id is 0 or fails to parse.
     * Example: stored "5" keeps notices with areaId 5 and drops one with areaId 0.
     */
    private int areaId;
    private String areaname;
    private int gateid;
    private String title;
    private String content;
    /**
     * Date and time bounds stay as raw strings from the reply; this class neither parses them nor
     * checks their order.
     */
    private String showDateBegin;
    private String showDateEnd;
    private String showTimeBegin;
    private String showTimeEnd;
    private String createTime;
    private int pushCount;
    private int displayPriority;
    private String sendstate;
    private int clickCount;

    public String getShowDateBegin() {
        return showDateBegin;
    }

    public void setShowDateBegin(String showDateBegin) {
        this.showDateBegin = showDateBegin;
    }

    public String getShowDateEnd() {
        return showDateEnd;
    }

    public void setShowDateEnd(String showDateEnd) {
        this.showDateEnd = showDateEnd;
    }

    public int getDisplayPriority() {
        return displayPriority;
    }

    public void setDisplayPriority(int displayPriority) {
        this.displayPriority = displayPriority;
    }

    public int getPushCount() {
        return pushCount;
    }

    public void setPushCount(int pushCount) {
        this.pushCount = pushCount;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getGateid() {
        return gateid;
    }

    public void setGateid(int gateid) {
        this.gateid = gateid;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShowTimeBegin() {
        return showTimeBegin;
    }

    public void setShowTimeBegin(String showTimeBegin) {
        this.showTimeBegin = showTimeBegin;
    }

    public String getShowTimeEnd() {
        return showTimeEnd;
    }

    public void setShowTimeEnd(String showTimeEnd) {
        this.showTimeEnd = showTimeEnd;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSendstate() {
        return sendstate;
    }

    public void setSendstate(String sendstate) {
        this.sendstate = sendstate;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
