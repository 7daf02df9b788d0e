/*
 * Robolectric tests of MoreHouseKeepServiceActivity. For project 101 the smart-home entry must
 * show, and its dialog's positive button must start an ACTION_VIEW of the app's download. For
 * project 102 the entry must be gone. The third test uses ChatServer: a notice-desk connection
 * sends the logged-in app user a chat message with a PropertyNotice property. Opening the
 * property-notice entry must then lead to a ChatActivity that lists that single notice. The desk
 * connection and the app login are closed after the checks.
 */
package com.talvifen.owner.ui.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talvifen.AppTest;
import com.talvifen.dialog.BaseDialog;
import com.talvifen.openfire.ChatServer;
import com.talvifen.owner.ui.message.ChatActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreHouseKeepServiceActivityTest extends AppTest {
    /** A community with smart houses shows smart home; without the app it offers its download. */
    @Test
    public void smartHomeOffersTheAppDownload() {
        PublicFunction.setPrefString("default_project_id", "101");
        MoreHouseKeepServiceActivity a = Robolectric.buildActivity(MoreHouseKeepServiceActivity.class).setup().get();
        // The entry's visibility is set after the project data loads, so the test polls for it.
        await(() -> a.findViewById(R.id.smarthome_layout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.smarthome_layout).performClick();
        // ShadowAlertDialog returns an AlertDialog, so the cast to BaseDialog gives access to its
        // buttons.
        BaseDialog d = (BaseDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the view intent exists before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://d.ulife.com.cn/TaiChuan_UHome_Users.apk", view.getDataString());
    }

    /** A community without smart houses hides the entry. */
    @Test
    public void noSmartHousesHidesTheEntry() {
        PublicFunction.setPrefString("default_project_id", "102");
        MoreHouseKeepServiceActivity a = Robolectric.buildActivity(MoreHouseKeepServiceActivity.class).setup().get();
        // GONE and not INVISIBLE: the hidden entry must take no space in the layout.
        await(() -> a.findViewById(R.id.smarthome_layout).getVisibility() == View.GONE);
    }

    /** 物业通知 lists the notices that the notice desk (propertynotice@service.example) sends. */
    @Test
    public void propertyNoticesListTheDesksNotices() throws Exception {
        ChatServer.start();
        // The returned user is the address the desk's message is sent to.
        String user = ChatServer.loginApp();
        XMPPConnection desk = ChatServer.noticeDesk();
        Message notice = ChatServer.message(user, Message.Type.chat, "notice");
        // The notice text travels in the PropertyNotice property and not in the body, and the list
        // is expected to show this property's value.
        notice.setProperty("PropertyNotice", "明天上午停水");
        desk.sendPacket(notice);
        MoreHouseKeepServiceActivity a = Robolectric.buildActivity(MoreHouseKeepServiceActivity.class).setup().get();
        a.findViewById(R.id.propertinfo_layout).performClick();
        // The chat screen is built from the intent that the notice entry started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        android.widget.ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chatListview)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 1);
        // Row 0's view is built from the adapter, and its message TextView is read.
        assertEquals("明天上午停水", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message)).getText().toString());
        desk.disconnect();
        ChatServer.logoutApp();
    }
}
