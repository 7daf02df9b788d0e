/*
 * Carries one maintenance worker's details in public String fields with no accessors, so callers
 * read and write them directly; serialVersionUID stays at 1L.
 */
package com.talvifen.model;

import java.io.Serializable;

/**
 * 维修人员信息
 *
 */
public class MaintainUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 维修人员的userId */
	public String userId;
	/** 维修人员的userName */
	public String userName;
	/** 维修人员的jobNumber */
	public String jobNumber;
	/** 电话 */
	public String telephone;
	/** 打卡时间 */
	public String punchCard;
	/** 头像 */
	public String attachment;
	
	public String specialtyName;
	
	public String workState;
}
