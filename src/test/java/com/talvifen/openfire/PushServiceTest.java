package com.talvifen.openfire;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.talvifen.AppTest;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ChatApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J-core-16: after login PushService keeps the XMPP session and stores what other accounts send. */
public class PushServiceTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String user = "owner" + System.nanoTime();
    private XMPPConnection support;

    @BeforeClass
    public static void startChatServer() throws Exception {
        assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor());
    }

    /** The user is logged in (as the login screens do) and the service is started the way they start it. */
    @Before
    public void loginAndStartService() throws Exception {
        ChatApi.createXmppAccount(user, "pw");
        PublicFunction.setPrefString("userAccount", user);
        assertEquals("success", ConnectManager.doLogin(user, "pw"));
        ServiceManage.startWork(app, ServiceManage.LOGIN_TYPE_NORMAL);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222, "chat.example");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        support = new XMPPConnection(config);
        support.connect();
        support.login("support", "support", "desk");
    }

    @After
    public void logout() {
        support.disconnect();
        ConnectManager.logout();
        ConnectManager.mXMPPConnection = null;
    }

    private Message to(Message.Type type, String body) {
        Message m = new Message(user + "@chat.example", type);
        m.setBody(body);
        return m;
    }

    @Test
    public void messagesOfAnotherAccountAreStoredAndBroadcast() {
        support.sendPacket(to(Message.Type.chat, "您好，请问有什么可以帮您？"));
        Message notice = to(Message.Type.chat, "notice");
        notice.setProperty("PropertyNotice", " 明天上午停水 ");
        support.sendPacket(notice);

        String[] rows = new String[2];
        await(() -> {
            Cursor c = app.getContentResolver().query(OProvider.CHAT_URI, null, "current_account = ? AND jid = ?",
                    new String[]{user, "support@chat.example"}, "_id");
            for (int i = 0; c.moveToNext(); i++) {
                rows[i] = c.getString(c.getColumnIndex("type")) + "|" + c.getString(c.getColumnIndex("message"))
                        + "|" + c.getInt(c.getColumnIndex("from_me")) + c.getInt(c.getColumnIndex("status"));
            }
            int n = c.getCount();
            c.close();
            return n == 2;
        });
        assertEquals("normal|您好，请问有什么可以帮您？|00", rows[0]);
        assertEquals("PropertyNotice|明天上午停水|00", rows[1]);
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "chatmessage".equals(i.getAction())).count());
    }

    @Test
    public void loginElsewhereHeadlineMarksTheConflict() {
        PublicFunction.setPrefBoolean("is_conflict", false);
        support.sendPacket(to(Message.Type.headline, "该账号已在其它地方登陆"));
        await(() -> PublicFunction.getPrefBoolean("is_conflict", false));
        assertTrue(ConnectManager.checkLogged());
    }
}
