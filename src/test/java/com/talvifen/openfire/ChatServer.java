package com.talvifen.openfire;

import android.app.Application;
import android.content.Intent;

import com.talvifen.util.PublicFunction;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.ChatApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tests' access to the chat server (prosody, started by stubs/prosody/start.sh) and its accounts. */
public final class ChatServer {
    public static final String SUPPORT = "support@chat.example";
    private static ServiceController<PushService> service;

    public static void start() throws Exception {
        assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor());
    }

    /** A new account, logged in by the app as its login screens do, with PushService started as they start it. */
    public static String loginApp() {
        String user = "owner" + System.nanoTime();
        ChatApi.createXmppAccount(user, "pw");
        return loginApp(user);
    }

    /** Logs the app in with the account (password "pw") and starts PushService. */
    public static String loginApp(String user) {
        Application app = RuntimeEnvironment.getApplication();
        logoutApp();
        PublicFunction.setPrefString("userAccount", user);
        assertEquals("success", ConnectManager.doLogin(user, "pw"));
        PublicFunction.setPrefString("service_name", ConnectManager.getConnection().getServiceName());
        ServiceManage.startWork(app, ServiceManage.LOGIN_TYPE_NORMAL);
        runService();
        return user;
    }

    /** Runs the app's last start of PushService as Android does: created if not running (or stopped since), else onStartCommand only. */
    public static void runService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(PushService.class, started).create();
        }
        service.startCommand(0, 1);
    }

    /** Drops the app's session and its chat service, so that the next test starts fresh ones. */
    public static void logoutApp() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        ConnectManager.logout();
        ConnectManager.mXMPPConnection = null;
    }

    /** A second client on this machine, logged in with the given account. */
    public static XMPPConnection client(String user, String password) throws XMPPException {
        return client(user, password, "desk");
    }

    /** A client logged in with the account and resource ("owner": the app's, on a second phone). */
    public static XMPPConnection client(String user, String password, String resource) throws XMPPException {
        return client(user, password, resource, "chat.example");
    }

    /** The sender of the property notices, propertynotice@service.example (start.sh registers it). */
    public static XMPPConnection noticeDesk() throws XMPPException {
        return client("propertynotice", "propertynotice", "desk", "service.example");
    }

    private static XMPPConnection client(String user, String password, String resource, String domain) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222, domain);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(user, password, resource);
        return c;
    }

    public static Message message(String toUser, Message.Type type, String body) {
        Message m = new Message(toUser + "@chat.example", type);
        m.setBody(body);
        return m;
    }
}
