/*
 * Reaches SecondHandActivity from the home page's first featured tile and runs one long test
 * across the market. The test covers the initial list, a post with a category and photo through
 * PublicSecondHandActivity, a keyword search, filtering by category through
 * FilterSecondHandActivity, and the detail screen. Each step reuses the same ListView and waits
 * for its rows, so every step depends on the data left by the step before it.
 */
package com.talvifen.owner.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 首页 → 二手市场: list, post (category and photo), search, filter by category, detail. */
public class SecondHandActivityTest extends AppTest {
    static SecondHandActivity open() {
        Store.table("home_wifi").clear(); // no featured pages: the tile falls back to the market
        MainActivity m = MeTab.main();
        View recommend = m.findViewById(R.id.iv_recommend1);
        // A one-element array lets the lambda keep the started intent, because a lambda cannot
        // assign to a local variable.
        Intent[] next = new Intent[1];
        await(() -> {
            recommend.performClick(); // wired once the home page's featured tiles have loaded
            // The tile is clicked again on each poll, so the test keeps trying until the click
            // starts an activity.
            return (next[0] = shadowOf(m).getNextStartedActivity()) != null;
        });
        assertEquals(SecondHandActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(SecondHandActivity.class, next[0]).setup().get();
    }

    static String title(ListView l, int i) {
        // The row's second child holds its texts, and the first of those is the title; a row laid
        // out differently fails the cast.
        ViewGroup texts = (ViewGroup) ((ViewGroup) l.getAdapter().getView(i, null, l)).getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText().toString();
    }

    @Test
    public void postSearchFilterAndDetail() throws Exception {
        SecondHandActivity a = open();
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        // Before anything is posted, the market holds a single item.
        await(() -> l.getAdapter().getCount() == 1);
        assertEquals("九成新书桌", title(l, 0));

        a.findViewById(R.id.rightLayout).performClick();
        PublicSecondHandActivity post = MeTab.start(a);
        ViewGroup form = PublicSecondHandActivityTest.body(post);
        String[] values = {"儿童自行车", "80", "八成新", "孩子长大了", "刘女士", "13800000001"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i)).setText(values[i]);
        }
        // Option indexes count 全部 as 0, so index 2 is the second category after it.
        pickCategory(post, form.getChildAt(6), 2); // 数码
        assertEquals("分类：数码", ((TextView) form.getChildAt(6)).getText().toString());
        PublicSecondHandActivityTest.pickPhoto(post, form.getChildAt(7));
        assertTrue(PublicSecondHandActivityTest.showsPhoto((ImageView) form.getChildAt(8)));
        // Child 9 is the publish control; it comes after the category (6), the photo control (7)
        // and the preview (8).
        form.getChildAt(9).performClick();
        await(post::isFinishing);

        ((EditText) a.findViewById(R.id.etSearch)).setText("自行车");
        a.findViewById(R.id.tvSearch).performClick();
        await(() -> l.getAdapter().getCount() == 1 && "儿童自行车".equals(title(l, 0)));
        ImageView rowPhoto = (ImageView) ((ViewGroup) MeTab.row(l, 0)).getChildAt(0);
        // The row's photo can appear later than its text, so the image is polled on its own.
        await(() -> PublicSecondHandActivityTest.showsPhoto(rowPhoto));

        pickCategory(a, a.findViewById(R.id.filter_secondhand), 1); // 家具
        // Filtering by 家具 leaves only the item that was there before the test, and 数码 leaves only
        // the new post, so each filter narrows the list to one row.
        await(() -> l.getAdapter().getCount() == 1 && "九成新书桌".equals(title(l, 0)));
        pickCategory(a, a.findViewById(R.id.filter_secondhand), 2); // 数码
        await(() -> l.getAdapter().getCount() == 1 && "儿童自行车".equals(title(l, 0)));

        // No view is passed, so the click reaches the list's listener by position 0 alone.
        l.performItemClick(null, 0, 0);
        SecondDetaiActivity d = MeTab.start(a);
        await(() -> "儿童自行车".equals(((TextView) d.findViewById(R.id.tvGoodsName)).getText().toString()));
        assertEquals("数码", ((TextView) d.findViewById(R.id.tvGoodsCategory)).getText().toString());
        assertEquals("刘女士 13800000001", ((TextView) d.findViewById(R.id.tvPhoneNumber)).getText().toString());
        await(() -> PublicSecondHandActivityTest.showsPhoto((ImageView) d.findViewById(R.id.image)));
    }

    /** Taps the control that opens the category list and picks the option at that place (0 is 全部). */
    private static void pickCategory(Activity from, View control, int option) {
        // The control starts FilterSecondHandActivity, and the test waits until that screen shows
        // 4 options; the filter's intent is then handed back with RESULT_OK whatever the filter
        // itself set.
        control.performClick();
        Intent pick = shadowOf(from).getNextStartedActivity();
        FilterSecondHandActivity filter = Robolectric.buildActivity(FilterSecondHandActivity.class, pick).setup().get();
        ViewGroup options = PublicSecondHandActivityTest.body(filter);
        await(() -> options.getChildCount() == 4);
        options.getChildAt(option).performClick();
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }
}
