/*
 * Serializable holder for one coupon record, filled by Gson from the coupon-claim reply in
 * AdverDetailsActivity. It carries the linked Advers, the receive time, serial number, state and
 * user id.
 */
package com.sytenix.jade.bean;

import java.io.Serializable;

public class Bonous implements Serializable{

    /**
     * Gson maps this field by its own name, cValidTime, while the accessors use the CValidTime
     * spelling.
     */
    private String cValidTime;

    /**
     * 优惠劵对应的广告
     */
    private Advers advers;

    /**
     * 优惠劵领取时间
     */
    private String createtime;
    /**
     * 序列号
     */
    private String serialNum;
    
    /**
     * 优惠劵状态
     */
    private String state;
    private String userId;
    


    public String getCValidTime(){
        return cValidTime;
    }
    public void setCValidTime(String cvalidTime){
        this.cValidTime = cvalidTime;
    }
    public Advers getAdvers() {
        return advers;
    }
    public void setAdvers(Advers advers) {
        this.advers = advers;
    }

    public String getCreatetime(){
        return createtime;
    }
    public void setCreatetime(String createtime){
        this.createtime = createtime;
    }

    public String getSerialNum(){
        return serialNum;
    }
    public void setSerialNum(String serialNum){
        this.serialNum = serialNum;
    }

    public String getState(){
        return state;
    }
    public void setState(String state){
        this.state = state;
    }
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
    
}
