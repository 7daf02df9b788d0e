/*
 * Drives the service-centre tab of MainActivity. It reads the tab's title, then clicks panel rows
 * in turn. One row starts ChatActivity with a notice type, one makes a detail panel visible and
 * one shows a toast. Finally it follows the hotline row into HotlineActivity, which is built from
 * the captured intent and whose call button starts an ACTION_CALL intent.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.HotlineActivity;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.message.ChatActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomCenterActivityTest extends AppTest {
    /** The service centre tab: a notice kind opens the chat,
     *  a panel unfolds, a closed service says so, and the hotline row shows the community's number and calls it. */
    @Test
    public void serviceCentreAndHotline() {
        PublicFunction.setPrefString("default_project_id", "101");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.tab_custom_center).performClick();
        // The tab's page appears after the click, so the test waits until remind_layout can be
        // found.
        await(() -> host.findViewById(R.id.remind_layout) != null);
        // Lookups go through the tab content container, so ids resolve within the page that is
        // shown.
        View page = host.findViewById(R.id.realtabcontent);
        assertEquals("客服中心", Ui.text(page, R.id.tvTitle));

        page.findViewById(R.id.remind_layout).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The WarmTips type selects that kind of notice in the chat, as LifeNews does in
        // ChatActivityTest.
        assertEquals("WarmTips", chat.getStringExtra("type"));
        page.findViewById(R.id.pay_money_layout).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.detail_paymoney).getVisibility());
        page.findViewById(R.id.mail_service_layout).performClick();
        assertEquals("快递服务暂未开通", Ui.toast());

        page.findViewById(R.id.contact_service_layout).performClick();
        Intent in = shadowOf(host).getNextStartedActivity();
        Activity h = Robolectric.buildActivity(HotlineActivity.class, in).setup().get();
        // The hotline number is filled in asynchronously, so the full sentence is awaited rather
        // than asserted at once.
        await(() -> Ui.text(h.getWindow().getDecorView(), R.id.tv_hotline_number).equals("客服热线：020-12345678竭诚为您服务"));
        await(() -> h.findViewById(R.id.make_the_call).getGlobalVisibleRect(new android.graphics.Rect())); // laid out on the screen
        h.findViewById(R.id.make_the_call).performClick();
        Intent call = shadowOf(h).getNextStartedActivity();
        // This is ACTION_CALL, which places the call. The phone book, in contrast, uses
        // ACTION_DIAL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:020-12345678", call.getDataString());
    }
}
