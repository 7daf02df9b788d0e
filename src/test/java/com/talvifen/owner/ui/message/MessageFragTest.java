package com.talvifen.owner.ui.message;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.openfire.ChatServer;
import com.velmetec.xjwyowner.R;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J-me-24: the conversation list shows the latest message per partner with its unread count; a long press deletes it. */
public class MessageFragTest extends AppTest {
    private XMPPConnection support;

    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatServer.start();
    }

    @After
    public void logout() {
        support.disconnect();
        ChatServer.logoutApp();
    }

    @Test
    public void listsTheConversationWithItsUnreadCountAndDeletesIt() throws Exception {
        String user = ChatServer.loginApp();
        support = ChatServer.client("support", "support");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFrag()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView list = host.findViewById(R.id.listView);

        support.sendPacket(ChatServer.message(user, Message.Type.chat, "第一条"));
        await(() -> list.getAdapter().getCount() == 1);
        Thread.sleep(1100); // the table keeps dates to the second: the latest message is the later one
        support.sendPacket(ChatServer.message(user, Message.Type.chat, "第二条"));
        await(() -> "第二条".equals(text(list, R.id.content)));
        assertEquals("support", text(list, R.id.name));
        assertEquals("2", text(list, R.id.message_num));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(0, list.getAdapter().getCount());
    }

    private static String text(ListView list, int id) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
