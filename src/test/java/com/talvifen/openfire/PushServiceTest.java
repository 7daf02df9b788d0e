/*
 * Checks PushService against a real XMPP server. The class hook starts the server once. Each test
 * logs the app in as a fresh account and opens a second client as the support account. The
 * after-hook disconnects that client and logs the app out, so the next test creates a new service.
 * Tests send packets from the support client and then watch what the app does: rows in the chat
 * content provider, broadcasts, preferences, and answers to its pings.
 */
package com.talvifen.openfire;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After login PushService keeps the XMPP session and stores what other accounts send. */
public class PushServiceTest extends AppTest {
    /**
     * Robolectric's application, whose content resolver and shadow expose the stored rows and the
     * sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String user;
    private XMPPConnection support;

    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatServer.start();
    }

    @Before
    public void login() throws Exception {
        // loginApp registers an account named from System.nanoTime(), so the current_account
        // filter below sees only this test's rows.
        user = ChatServer.loginApp();
        support = ChatServer.client("support", "support");
    }

    @After
    public void logout() {
        support.disconnect();
        ChatServer.logoutApp();
    }

    @Test
    public void messagesOfAnotherAccountAreStoredAndBroadcast() {
        support.sendPacket(ChatServer.message(user, Message.Type.chat, "您好，请问有什么可以帮您？"));
        Message notice = ChatServer.message(user, Message.Type.chat, "notice");
        // The property value has spaces at both ends, and the second expected row has none, so the
        // stored text is trimmed.
        notice.setProperty("PropertyNotice", " 明天上午停水 ");
        support.sendPacket(notice);

        // The lambda may run several times. Each pass overwrites the array from index 0, and the
        // wait ends only on a pass that finds exactly two rows.
        String[] rows = new String[2];
        await(() -> {
            Cursor c = app.getContentResolver().query(OProvider.CHAT_URI, null, "current_account = ? AND jid = ?",
                    new String[]{user, ChatServer.SUPPORT}, "_id");
            for (int i = 0; c.moveToNext(); i++) {
                // A row is encoded as type|message|from_me with status appended without a
                // separator, so "00" means from_me 0 and status 0.
                rows[i] = c.getString(c.getColumnIndex("type")) + "|" + c.getString(c.getColumnIndex("message"))
                        + "|" + c.getInt(c.getColumnIndex("from_me")) + c.getInt(c.getColumnIndex("status"));
            }
            int n = c.getCount();
            c.close();
            return n == 2;
        });
        assertEquals("normal|您好，请问有什么可以帮您？|00", rows[0]);
        assertEquals("PropertyNotice|明天上午停水|00", rows[1]);
        // One "chatmessage" broadcast is expected for each of the two stored messages.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "chatmessage".equals(i.getAction())).count());
    }

    @Test
    public void loginElsewhereHeadlineMarksTheConflict() {
        // The flag is reset first, so the wait below can only pass because of the headline.
        PublicFunction.setPrefBoolean("is_conflict", false);
        support.sendPacket(ChatServer.message(user, Message.Type.headline, "该账号已在其它地方登陆"));
        await(() -> PublicFunction.getPrefBoolean("is_conflict", false));
        // The conflict flag is set while the connection stays logged in.
        assertTrue(ConnectManager.checkLogged());
    }

    @Test
    public void minuteTickPingsTheServer() {
        // The collector is created before the tick, so the server's IQ answer cannot arrive before
        // anyone listens for it.
        PacketCollector answers = ConnectManager.getConnection().createPacketCollector(new PacketTypeFilter(IQ.class));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper delivers the queued TIME_TICK broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // nextResult waits up to 5000 ms for the answer.
        assertEquals(IQ.Type.RESULT, ((IQ) answers.nextResult(5000)).getType());
    }

    @Test
    public void messageSentWhileOfflineKeepsTheServersTime() throws Exception {
        // With the session gone, the support message is held by the server and delivered on the
        // next login, carrying the server's UTC stamp.
        ChatServer.logoutApp();
        // The pauses let the logout reach the server before the message, and let the message be
        // held before the login.
        Thread.sleep(500);
        support.sendPacket(ChatServer.message(user, Message.Type.chat, "离线时的消息"));
        Thread.sleep(500);
        ChatServer.loginApp(user);
        String[] date = new String[1];
        await(() -> {
            Cursor c = app.getContentResolver().query(OProvider.CHAT_URI, new String[]{"date"}, "current_account = ?",
                    new String[]{user}, null);
            date[0] = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return date[0] != null;
        });
        // the server's UTC stamp, shown in China time (UTC+8)
        SimpleDateFormat china = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        china.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The stored date is parsed as UTC+8 and must be within 60000 ms of now. A UTC stamp
        // stored without conversion would be 8 hours off and fail.
        assertTrue(Math.abs(china.parse(date[0]).getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void goingOnlineGetsTheServersReceipt() {
        // Both flags are set before the presence goes out. The test passes once ifToLogin turns
        // false, and ifGetReceipt is static, so it is reset for later tests.
        BaseActivity.setIfGetReceipt(true);
        BaseActivity.setIfToLogin(true);
        XMPPHelper.getInstance().sendPacket(new Presence(Presence.Type.available));
        await(() -> !BaseActivity.getIfToLogin());
        BaseActivity.setIfGetReceipt(false);
    }
}
