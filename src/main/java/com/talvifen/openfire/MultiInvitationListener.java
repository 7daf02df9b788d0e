/*
 * Logs each Smack multi-user chat invitation and reads the stored user account from preferences.
 * If the inviter is a different account, it obtains the room object from ConnectManager and keeps
 * that room's MultiUserChat.
 */
package com.talvifen.openfire;

import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 多聊天室邀请监听
 * 
 * 
 */
public class MultiInvitationListener implements InvitationListener{
	/**
	 * muc is static, so the last accepted invitation replaces the value for every instance of this
	 * listener.
	 */
	private static MultiUserChat muc = null;
	private String myAccount = null;
	
	@Override
	public void invitationReceived(Connection conn, String room, String inviter,
			String reason, String password, Message message) {
		Log.i("监听到邀请消息啦。。。。。room = " + room + " inviter =  " + inviter + " message =  " + message);
		
		myAccount = PublicFunction.getPrefString("userAccount", "");
		// inviter must be non-null, since equals is called on it. If no account is stored,
		// myAccount is "", so any non-empty inviter passes this check.
		if(!inviter.equals(myAccount)){
			MultiChatRoom multiChat =  ConnectManager.getMultiRoomUser(room, myAccount);
			muc = multiChat.getMultiUser();
		}
	}

}
