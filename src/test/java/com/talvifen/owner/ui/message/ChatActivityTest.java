/*
 * Exercises ChatActivity against a chat server that is started once for the class. Each test logs
 * the app in and opens XMPP clients that send messages to the app's user. It then waits until the
 * chat content provider holds those rows, builds the activity and inspects its list adapter. The
 * rows helper counts provider rows for one account under an extra condition, which is how a test
 * knows incoming messages were stored before the activity reads them. The @After hook disconnects
 * the clients and logs the app out, so each test starts without a session.
 */
package com.talvifen.owner.ui.message;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.openfire.ChatServer;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.ChatApi;

import static org.junit.Assert.assertEquals;

/** The chat with one partner shows that partner's messages only, refuses an empty text and sends a reply. */
public class ChatActivityTest extends AppTest {
    /**
     * Every test opens support, but only the first test opens neighbour, which is why logout
     * checks neighbour for null.
     */
    private XMPPConnection support, neighbour;

    /**
     * This runs once before all tests of the class, so they share one server.
     */
    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatServer.start();
    }

    @After
    public void logout() {
        support.disconnect();
        if (neighbour != null) {
            neighbour.disconnect();
        }
        ChatServer.logoutApp();
    }

    /**
     * Counts chat table rows whose current_account is user, joined by AND to the raw SQL fragment
     * where. The fragment is concatenated as given, so it must be a complete condition, such as
     * "from_me = 0" for received rows. The cursor is closed once the count is read.
     */
    private int rows(String user, String where) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(OProvider.CHAT_URI, null,
                "current_account = ? AND " + where, new String[]{user}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void showsThePartnersMessagesAndSendsAReply() throws Exception {
        String user = ChatServer.loginApp();
        support = ChatServer.client("support", "support");
        // nanoTime gives a fresh account name on each run, so createXmppAccount never meets an
        // account left behind by an earlier run.
        String other = "n" + System.nanoTime();
        ChatApi.createXmppAccount(other, "pw");
        neighbour = ChatServer.client(other, "pw");
        // The collector is registered before the app sends anything, so the reply typed later
        // reaches it and the final assertion can read it.
        PacketCollector received = support.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        support.sendPacket(ChatServer.message(user, Message.Type.chat, "您好，请问有什么可以帮您？"));
        neighbour.sendPacket(ChatServer.message(user, Message.Type.chat, "邻居的消息"));
        // Both incoming messages must be stored (two received rows) before the activity opens.
        // Otherwise the list could load before the neighbour's row existed, and a count of one
        // would prove nothing about filtering.
        await(() -> rows(user, "from_me = 0") == 2);

        // The jid extra picks the partner, so only SUPPORT's message should be listed and the
        // neighbour's row must be left out.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("jid", ChatServer.SUPPORT)).setup().get();
        ListAdapter list = ((PullToRefreshListView) chat.findViewById(R.id.chatListview)).getRefreshableView().getAdapter();
        await(() -> list.getCount() == 1);
        TextView text = list.getView(0, null, null).findViewById(R.id.message);
        assertEquals("您好，请问有什么可以帮您？", text.getText().toString());

        EditText input = chat.findViewById(R.id.etMessage);
        // A whitespace-only text is sent first. The later check for exactly one outgoing row with
        // status 1 shows that this blank send stored nothing.
        input.setText("  ");
        chat.findViewById(R.id.send_btn).performClick();
        input.setText("收到，谢谢");
        chat.findViewById(R.id.send_btn).performClick();
        // The list reaches two rows: support's greeting plus the one real reply.
        await(() -> list.getCount() == 2);
        assertEquals(1, rows(user, "from_me = 1 AND status = 1"));
        // nextResult waits up to 5000 ms for the packet at support's side. On a timeout it returns
        // null and the test fails on getBody.
        assertEquals("收到，谢谢", ((Message) received.nextResult(5000)).getBody());
    }

    @Test
    public void noticeScreenShowsThatKindOfNoticeOnly() throws Exception {
        String user = ChatServer.loginApp();
        support = ChatServer.client("support", "support");
        // The chat body is just "news". The LifeNews property carries the text that the notice
        // screen is expected to display.
        Message news = ChatServer.message(user, Message.Type.chat, "news");
        news.setProperty("LifeNews", "社区菜市场周末开业");
        support.sendPacket(news);
        // This second message has no LifeNews property, so the LifeNews screen must leave it out,
        // and the list count stays at one.
        support.sendPacket(ChatServer.message(user, Message.Type.chat, "普通消息"));
        await(() -> rows(user, "from_me = 0") == 2);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("jid", ChatServer.SUPPORT).putExtra("type", "LifeNews")).setup().get();
        // The screen title follows the type extra, not the partner.
        assertEquals("生活资讯", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        ListAdapter list = ((PullToRefreshListView) chat.findViewById(R.id.chatListview)).getRefreshableView().getAdapter();
        await(() -> list.getCount() == 1);
        TextView text = list.getView(0, null, null).findViewById(R.id.message);
        assertEquals("社区菜市场周末开业", text.getText().toString());
    }

    @Test
    public void articlePushShowsItsTitlePictureAndFurtherArticles() throws Exception {
        String user = ChatServer.loginApp();
        support = ChatServer.client("support", "support");
        Message news = ChatServer.message(user, Message.Type.chat, "news");
        // Here the property value is a JSON object. extra_prefix2 holds the main article's title,
        // description, picture and page url, and extra_prefix3 is an array of two further
        // articles.
        news.setProperty("LifeNews", "{\"extra_prefix\":\"news\",\"extra_prefix2\":{\"title\":\"电信光纤宽带\",\"desc\":\"100M光纤宽带，预约后上门安装\","
                + "\"picUrl\":\"https://api.example/door/dl/jade_adverimg?id=3\",\"url\":\"https://api.example/door/dl/jade_adverpage?id=3\"},"
                + "\"extra_prefix3\":[{\"title\":\"宽带新装\",\"url\":\"https://api.example/door/dl/jade_adverpage?id=1\"},"
                + "{\"title\":\"超市满50减10优惠券\",\"url\":\"https://api.example/door/dl/jade_adverpage?id=2\"}]}");
        support.sendPacket(news);
        await(() -> rows(user, "from_me = 0") == 1);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("jid", ChatServer.SUPPORT).putExtra("type", "LifeNews")).setup().get();
        ListAdapter list = ((PullToRefreshListView) chat.findViewById(R.id.chatListview)).getRefreshableView().getAdapter();
        await(() -> list.getCount() == 1);
        View card = list.getView(0, null, null);
        assertEquals("电信光纤宽带", ((TextView) card.findViewById(R.id.titleText)).getText().toString());
        // The picture loads asynchronously, so the test waits for a drawable before measuring.
        await(() -> ((ImageView) card.findViewById(R.id.firstImage)).getDrawable() != null);
        // The card is measured at an exact 480 px width with unbounded height and then laid out.
        // The inner ListView creates its children only during layout, so without this its child
        // count would be zero.
        card.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        card.layout(0, 0, 480, card.getMeasuredHeight());
        assertEquals(2, ((ListView) card.findViewById(R.id.listView)).getChildCount()); // both further articles shown
    }
}
