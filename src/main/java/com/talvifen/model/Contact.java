/*
 * Describes one contact entry: id, name, group, avatar path, nickname and its pinyin abbreviation,
 * signature, last message and friend status. It also holds a CheckBox and an Integer icon
 * reference. Each accessor only reads or writes its own field, with no derivation between them, so
 * the pinyin is stored as given rather than computed from the nickname.
 */
package com.talvifen.model;

import android.widget.CheckBox;

import java.io.Serializable;

public class Contact implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive int, so a contact whose id was never assigned reads 0.
	 */
	private int contact_id;// 联系人ID
	private String contact_name;// 联系人名字
	/**
	 * These explicit null initialisers match the Java default and change nothing.
	 */
	private String group_name = null;// 组名
	private String head_iamge_local_path = null;// 用户头像
	private String user_nick = null;// 用户昵称
    private String signature;//个性签名
	private String piny_yin;// 用户昵称的拼音缩写
	/**
	 * Holds an Android CheckBox view itself rather than a boolean. The getter returns that same
	 * widget instance, so any selection state lives in the widget.
	 */
	private CheckBox checkBox = null;// 是否选中
	/**
	 * Boxed Integer, so null means no icon was set, unlike the primitive id above.
	 */
	private Integer resourcePath = null; // 图标对象
	private String lastMessage;// 最后一条消息内容
	/**
	 * Kept as a String; no date parsing happens in this class.
	 */
	private String lastMessageDate;	// 最后一条消息时间
	private String friend_status;// 好友关系状态
	
	public int getContact_id() {
		return contact_id;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getHead_iamge_local_path() {
		return head_iamge_local_path;
	}

	public void setHead_iamge_local_path(String head_iamge_local_path) {
		this.head_iamge_local_path = head_iamge_local_path;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public String getPiny_yin() {
		return piny_yin;
	}

	public void setPiny_yin(String piny_yin) {
		this.piny_yin = piny_yin;
	}

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public Integer getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(Integer resourcePath) {
		this.resourcePath = resourcePath;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public String getLastMessageDate() {
		return lastMessageDate;
	}
	public void setLastMessageDate(String lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}
	public String getFriend_status() {
		return friend_status;
	}

	public void setFriend_status(String friend_status) {
		this.friend_status = friend_status;
	}
	
}
