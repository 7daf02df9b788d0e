/*
 * Tests MessageFrag, the conversation list, in three settings. The first hosts it in a bare
 * FragmentActivity and feeds it messages from a live support client. The second reaches it behind
 * MainActivity's message tab after a login, and the third after a logout and a new login from the
 * personal data screen. Messages reach the list through the chat content provider; received builds
 * such rows directly for the logged-out case. text reads a view from the first adapter row, the
 * only conversation each test expects.
 */
package com.talvifen.owner.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.openfire.ChatServer;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.me.PersonalDataActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list shows the latest message per partner with its unread count; a long press deletes it. */
public class MessageFragTest extends AppTest {
    /**
     * Only the first and third tests open this client, so logout checks it for null.
     */
    private XMPPConnection support;

    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatServer.start();
    }

    @After
    public void logout() {
        if (support != null) {
            support.disconnect();
        }
        ChatServer.logoutApp();
    }

    @Test
    public void listsTheConversationWithItsUnreadCountAndDeletesIt() throws Exception {
        String user = ChatServer.loginApp();
        support = ChatServer.client("support", "support");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // executePendingTransactions runs the commit at once, so the fragment's view, and with it
        // R.id.listView, exists before findViewById.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFrag()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView list = host.findViewById(R.id.listView);

        support.sendPacket(ChatServer.message(user, Message.Type.chat, "第一条"));
        await(() -> list.getAdapter().getCount() == 1);
        Thread.sleep(1100); // the table keeps dates to the second: the latest message is the later one
        support.sendPacket(ChatServer.message(user, Message.Type.chat, "第二条"));
        // The test waits on the row's content rather than the count. Both messages come from one
        // partner, so the count stays at one while the content switches to the later message.
        await(() -> "第二条".equals(text(list, R.id.content)));
        assertEquals("support", text(list, R.id.name));
        // Neither message has been read, so the unread count is two.
        assertEquals("2", text(list, R.id.message_num));

        // Calls the long-click listener directly with the first row's view. It shows an
        // AlertDialog, and clicking its first item deletes the conversation, leaving zero rows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Logged out, the 消息 tab asks for a login; back from it, it lists the user's stored conversations. */
    @Test
    public void loggedOutTabListsTheConversationsAfterLogin() {
        // An empty userAccount leaves the app logged out when MainActivity starts.
        PublicFunction.setPrefString("userAccount", "");
        ContentResolver chats = RuntimeEnvironment.getApplication().getContentResolver();
        // Clears the chat table so that only the two inserted rows exist. Both belong to the
        // account received writes, which must be the one logInFrom logs into, or nothing would be
        // listed.
        chats.delete(OProvider.CHAT_URI, null, null);
        chats.insert(OProvider.CHAT_URI, received("2024-01-01 10:00:00", "你好"));
        chats.insert(OProvider.CHAT_URI, received("2024-01-01 10:01:00", "在吗"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tab_message).performClick();
        // Idling the main looper runs the work posted by the tab click before logInFrom goes on
        // from there.
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivityTest.logInFrom(c);
        ListView list = c.get().findViewById(R.id.listView);
        // Two rows with one jid make one conversation. The later row's body is shown as content,
        // and both are unread, giving 2.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("在吗", text(list, R.id.content));
        assertEquals("2", text(list, R.id.message_num));
    }

    /** After 退出登录 (我 → personal data) and a new login, what support sends is stored and listed. */
    @Test
    public void messagesAreListedAfterLoggingOutAndInAgain() throws Exception {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("userAccount", "");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivityTest.logInFrom(c);
        // The chat service is run after each login, because the logout below drops the connection.
        ChatServer.runService();
        c.get().findViewById(R.id.my_name_layout).performClick();
        // The personal data screen is built from the captured intent, while MainActivity is paused
        // and stopped, as it would be when another activity covers it.
        Intent opened = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop();
        PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class, opened).setup().get();
        p.findViewById(R.id.btn_logout).performClick();
        // The logout counts as finished once ConnectManager no longer holds a connection.
        await(() -> ConnectManager.getConnection() == null);
        // The order restart, receiveResult, resume follows the Android lifecycle, which delivers
        // onActivityResult before onResume.
        c.restart();
        shadowOf(c.get()).receiveResult(opened, Activity.RESULT_OK, null);
        c.resume();
        LoginActivityTest.logInFrom(c); // the 我 tab asks for a login again
        ChatServer.runService();

        support = ChatServer.client("support", "support");
        // The messages go to the same account that logInFrom logs into, as in received.
        support.sendPacket(ChatServer.message("13800000001", Message.Type.chat, "第一条"));
        Thread.sleep(1100); // a second apart, as above
        support.sendPacket(ChatServer.message("13800000001", Message.Type.chat, "第二条"));
        c.get().findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = c.get().findViewById(R.id.listView);
        // The count can reach one before the second message is stored, so the unread count of two
        // is awaited together with it.
        await(() -> list.getAdapter().getCount() == 1 && "2".equals(text(list, R.id.message_num)));
        assertEquals("第二条", text(list, R.id.content));
    }

    /** A chat table row as the chat listener keeps an incoming, unread message of support for u1. */
    private static ContentValues received(String date, String body) {
        // A received row (from_me 0) with status 0 is what the conversation's unread count
        // tallies, so two such rows show as 2.
        ContentValues m = new ContentValues();
        m.put("current_account", "13800000001");
        m.put("jid", ChatServer.SUPPORT);
        m.put("from_me", 0);
        m.put("status", 0);
        m.put("type", "chat");
        m.put("date", date);
        m.put("message", body);
        return m;
    }

    private static String text(ListView list, int id) {
        // getView builds a fresh first row without a convert view, so each call reflects the
        // adapter's current data.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
