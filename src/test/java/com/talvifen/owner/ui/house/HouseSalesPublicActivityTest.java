/*
 * Opens the owner's own listings from the house sales menu and deletes one through the long-press
 * confirmation, then checks that both the stored record and the list row are gone. The publish
 * screen keeps its tab fragments in a field the test cannot reach directly, so it reads the first
 * one by reflection to get at that tab's list.
 */
package com.talvifen.owner.ui.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

public class HouseSalesPublicActivityTest extends AppTest {
    /** My listings (long-rent tab, priced per month) from "二手房屋交易"; a long-press deletes one at the stand-in. */
    @Test
    @SuppressWarnings("unchecked")
    public void deleteMyListingByLongPress() throws Exception {
        Ui.login();
        Activity m = Robolectric.buildActivity(HouseSalesActivity.class).setup().get();
        m.findViewById(R.id.house_release_layout).performClick();
        Intent in = shadowOf(m).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(HouseSalesPublicActivity.class, in).setup().get();
        // The field is looked up by its name mFragments, so renaming it breaks this test, as does
        // moving the long-rent tab away from index 0.
        java.lang.reflect.Field tabs = HouseSalesPublicActivity.class.getDeclaredField("mFragments");
        tabs.setAccessible(true);
        Fragment longRent = ((java.util.List<Fragment>) tabs.get(a)).get(0);
        ListView lv = ((PullToRefreshListView) longRent.getView().findViewById(R.id.publish_view)).getRefreshableView();
        // The adapter may still be null before the first load completes, so it is null-checked
        // before its rows are counted.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        await(() -> lv.getChildCount() == 1); // the listing is laid out on the screen
        // Each assertion builds a fresh row view from the adapter instead of reading the on-screen
        // child.
        assertEquals("未审核", Ui.text(lv.getAdapter().getView(0, null, lv), R.id.info_check));
        assertEquals("3000元/月", Ui.text(lv.getAdapter().getView(0, null, lv), R.id.info_price)); // long rent: per month

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        // The positive button confirms the delete; removal happens asynchronously, hence the wait
        // below on both the store and the adapter count.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> Store.first("house", "recordId", "h5") == null && lv.getAdapter().getCount() == 0);
        assertNull(Store.first("house", "recordId", "h5"));
    }
}
