/*
 * Pairs a Smack MultiUserChat with a room name in one mutable holder. Its fields are
 * package-private, so same-package code can set them directly.
 */
package com.talvifen.openfire;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class MultiChatRoom {
	MultiUserChat multiUser;
	String roomName;
	public MultiUserChat getMultiUser() {
		return multiUser;
	}
	public void setMultiUser(MultiUserChat multiUser) {
		this.multiUser = multiUser;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	
}
