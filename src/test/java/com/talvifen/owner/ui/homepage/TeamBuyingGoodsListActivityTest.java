/*
 * Reaches the team-buy list through the home screen's featured tile and checks that a countdown
 * appears on the first row. It then picks 美食 in the category screen and checks that the list
 * narrows from three goods to two.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

public class TeamBuyingGoodsListActivityTest extends AppTest {
    /** Home tab's featured tile (fallback) → the list with a running countdown; the category filter narrows it. */
    @Test
    public void countdownAndCategoryFilter() {
        PublicFunction.setPrefString("default_project_id", "101");
        Store.table("home_wifi").clear(); // no featured pages: the tile opens the team-buy list
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_recommend2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        TeamBuyingGoodsListActivity a = Robolectric.buildActivity(TeamBuyingGoodsListActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        // The unfiltered list holds three goods, and the category pick below reduces it to two.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // populateItems creates the row views so the first row's limit_time view can be read.
        shadowOf(list).populateItems();
        TextView left = list.getChildAt(0).findViewById(R.id.limit_time);
        // The remaining time is written into the hint, not the text. The hint is polled until it
        // begins with 剩余.
        await(() -> left.getHint() != null && left.getHint().toString().startsWith("剩余"));

        // The title bar's right-click handler is called directly, and it starts the category
        // screen.
        a.onRightClicked(null);
        Intent pick = shadowOf(a).getNextStartedActivity();
        CategoryActivity c = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
        ListView cats = c.findViewById(R.id.listView);
        await(() -> cats.getAdapter().getCount() > 0);
        // The loop searches for the index of 美食. If the category were absent, getItem would throw
        // past the end and the test would fail.
        int i = 0;
        while (!"美食".equals(cats.getAdapter().getItem(i))) {
            i++;
        }
        shadowOf(cats).performItemClick(i);
        // The category screen's result intent is handed back by hand with RESULT_OK, since the two
        // activities are built separately.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("双人火锅套餐", ((goodsBeans) list.getAdapter().getItem(0)).getGoodsName());
    }
}
