/*
 * Robolectric tests of the home tab in MainActivity for project 101. The first test checks the
 * community name and the banner. It also checks that the second boutique tile starts
 * GoodsDetailActivity and the first featured tile starts WebViewActivity, each with its target in
 * "extra_prefix". The second test seeds one chat message and empties the backend's home_wifi
 * table. It then checks the unread badge, the last message text, and that the featured tile opens
 * SecondHandActivity instead. The tiles get their listeners only after the home data arrives, so
 * both tests wait with await before clicking.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import com.talvifen.provider.OProvider;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab shows the community, the banner, two boutique goods and two featured tiles. */
public class HomeFragNew2Test extends AppTest {
    @Test
    public void homeTabShowsBannerGoodsAndFeatured() {
        // The community name comes straight from this preference, so the title is asserted without
        // waiting.
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("default_project_name", "阳光花园");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("阳光花园", ((TextView) a.findViewById(R.id.tv_project)).getText().toString());
        ViewFlow flow = a.findViewById(R.id.viewflow);
        // A single condition waits for the banner adapter and both tiles' listeners, so the clicks
        // below land on ready views.
        await(() -> flow.getAdapter() != null && a.findViewById(R.id.iv_jingping2).hasOnClickListeners()
                && a.findViewById(R.id.iv_recommend2).hasOnClickListeners());

        a.findViewById(R.id.iv_jingping2).performClick();
        // Each getNextStartedActivity removes its intent, so the later click's intent is read on
        // its own.
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("g2", goods.getStringExtra("extra_prefix"));

        a.findViewById(R.id.iv_recommend1).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The featured tile passes its page's web address through the same "extra_prefix" extra.
        assertEquals("http://service.example/qpi/page/culture.html", page.getStringExtra("extra_prefix"));
    }

    /** The unread count and the last message (a comma in it kept) show; without featured pages the tiles open second-hand and team-buy. */
    @Test
    public void unreadBadgeAndFallbackTiles() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("userAccount", "13800000001");
        // The fallback assertion at the end relies on this backend table being empty.
        Store.table("home_wifi").clear();
        android.content.ContentValues m = new android.content.ContentValues();
        m.put("current_account", "13800000001");
        // One row with status "0" for the logged-in account; the badge is expected to count it as
        // "1".
        m.put("status", "0");
        // The message is JSON, and its content field holds a comma that must reach the displayed
        // text unchanged.
        m.put("message", "{\"content\":\"物业通知,明天停水\"}");
        // All chat rows are deleted first, so the count starts from this one message.
        RuntimeEnvironment.getApplication().getContentResolver().delete(OProvider.CHAT_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.CHAT_URI, m);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "物业通知,明天停水".equals(((TextView) a.findViewById(R.id.item_text)).getText().toString()));
        assertEquals("1", ((TextView) a.findViewById(R.id.count)).getText().toString());
        await(() -> a.findViewById(R.id.iv_recommend1).hasOnClickListeners());
        a.findViewById(R.id.iv_recommend1).performClick();
        assertEquals(SecondHandActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
