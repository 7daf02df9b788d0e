package com.talvifen.openfire;

import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

/** The one XMPP connection of the app (server chat.example:5222, plain login). */
public class ConnectManager {
	public static final String SERVER = "chat.example";
	public static final int PORT = 5222;

	public static XMPPConnection mXMPPConnection;

	public static synchronized void init() {
		if (mXMPPConnection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(SERVER, PORT, SERVER);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(false);
			config.setSendPresence(false); // PushService goes online once its listeners are attached
			mXMPPConnection = new XMPPConnection(config);
		}
	}

	public static XMPPConnection getConnection() {
		return mXMPPConnection;
	}

	/** Logs in: "authorized_wrong" for a wrong account or password, "fail" when the server can't be reached, else "success". */
	public static synchronized String doLogin(String user, String password) {
		try {
			init();
			if (mXMPPConnection.isAuthenticated() && !user.equals(StringUtils.parseName(mXMPPConnection.getUser()))) {
				mXMPPConnection.disconnect(); // another account's session
			}
			if (!mXMPPConnection.isConnected()) {
				mXMPPConnection.connect();
			}
			if (!mXMPPConnection.isAuthenticated()) {
				mXMPPConnection.login(user, password, "owner");
			}
			return "success";
		} catch (XMPPException e) {
			Log.e("xmpp login: " + e);
			boolean connected = mXMPPConnection.isConnected();
			mXMPPConnection.disconnect(); // a stream whose login failed can't log in again
			return connected ? "authorized_wrong" : "fail";
		} catch (IllegalStateException e) {
			Log.e("xmpp login: " + e);
			return "fail";
		}
	}

	public static boolean checkLogged() {
		return mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
	}

	public static synchronized void logout() {
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			mXMPPConnection.disconnect();
		}
	}

	/** Joins the chat room as the account (no history) and pairs it with the room's name; null when it fails. */
	public static MultiChatRoom getMultiRoomUser(String room, String account) {
		try {
			MultiUserChat muc = new MultiUserChat(mXMPPConnection, room);
			muc.join(account);
			MultiChatRoom chatRoom = new MultiChatRoom();
			chatRoom.setMultiUser(muc);
			chatRoom.setRoomName(room);
			return chatRoom;
		} catch (XMPPException e) {
			Log.e("join " + room + ": " + e);
			return null;
		}
	}

	/** The URL that tells the back-end the user's online state ("1" = offline). */
	public static String sendMyStateUrl(String state) {
		return "http://service.example/qpi/rest/crmServiceInfo/updateOnlineState?userAccount="
				+ PublicFunction.getPrefString("userAccount", "") + "&state=" + state;
	}
}
