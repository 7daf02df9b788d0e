/*
 * Drives a rental listing from its list row into the detail screen, then on to the map screen and
 * the phone call, checking what each screen shows. The list is started with type 2 and its only
 * row is clicked. The intent that click records is built into a new detail activity by hand. The
 * detail screen's own clicks then record the intents for the map screen and for the call, and each
 * is checked in turn.
 */
package com.talvifen.owner.ui.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.BaiduMapActivity;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HouseSalesDetailActivityTest extends AppTest {
    /** A rental's row opens its detail: facts, contact, the map stand-in, a call. */
    @Test
    public void aListingsDetail() {
        Ui.login();
        Activity list = Robolectric.buildActivity(RentingHouseActivity.class, new Intent().putExtra("type", 2)).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // The list fills asynchronously, and the row-0 view used below only exists once that load
        // has produced one row.
        await(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Robolectric records the started intent but does not launch it, so the detail activity is
        // built from that intent and gets the extras the row click put in.
        Activity a = Robolectric.buildActivity(HouseSalesDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        View root = a.getWindow().getDecorView();
        // The contact name is awaited first because the fields fill in after the detail request
        // returns; the other fields are then read without waiting.
        await(() -> Ui.text(root, R.id.contact_name).equals("王先生"));
        assertEquals("阳光花园", Ui.text(root, R.id.housesalesdetail_communityname));
        assertEquals("120平米", Ui.text(root, R.id.housesalesdetail_housearea));
        assertEquals("5/18", Ui.text(root, R.id.housesalesdetail_floor));

        a.findViewById(R.id.map_layout).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        Activity m = Robolectric.buildActivity(BaiduMapActivity.class, map).setup().get();
        assertEquals("阳光花园", Ui.text(m.getWindow().getDecorView(), R.id.map_name));
        // Only a fragment of the coordinate text is checked, so its exact formatting is left free.
        assertTrue(Ui.text(m.getWindow().getDecorView(), R.id.map_coordinates).contains("113.32"));

        a.findViewById(R.id.phone_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // ACTION_CALL rather than ACTION_DIAL means the screen asks to place the call directly,
        // not to open the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }
}
