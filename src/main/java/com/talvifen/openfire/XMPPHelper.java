package com.talvifen.openfire;

import com.talvifen.util.PublicFunction;

import org.jivesoftware.smack.packet.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Access to the XMPP session for the screens: state, relogin with the stored account, sending. */
public class XMPPHelper {
	private static final XMPPHelper INSTANCE = new XMPPHelper();
	private final List<IConnectionStatusCallback> callbacks = new CopyOnWriteArrayList<IConnectionStatusCallback>();

	public static XMPPHelper getInstance() {
		return INSTANCE;
	}

	public boolean isAuthenticated() {
		return ConnectManager.checkLogged();
	}

	/** Logs in again in the background with the stored account; tells the callbacks 1 (online) or 0. */
	public void login() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String account = PublicFunction.getPrefString("userAccount", "");
				String password = PublicFunction.getPrefString("userPassword", "");
				int state = account.length() > 0 && "success".equals(ConnectManager.doLogin(account, password)) ? 1 : 0;
				for (IConnectionStatusCallback c : new ArrayList<IConnectionStatusCallback>(callbacks)) {
					c.connectionStatusChanged(state);
				}
			}
		}).start();
	}

	public void sendPacket(Packet packet) {
		if (ConnectManager.checkLogged()) {
			ConnectManager.getConnection().sendPacket(packet);
		}
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void unRegisterConnectionStatusCallback(IConnectionStatusCallback callback) {
		callbacks.remove(callback);
	}

	/** The home pages' form: drops every registered callback. */
	public void unRegisterConnectionStatusCallback() {
		callbacks.clear();
	}
}
