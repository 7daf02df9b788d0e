/*
 * Checks the recent searches that MallSearchActivity shows for the signed-in user u1. On the first
 * opening there are none. A search from the screen starts HuiminActivity, and the back-end's
 * recent_searches table then holds one row for u1. Rebuilding the screen from the same intent
 * shows that search as a tag, and tapping the tag searches again. Clearing removes the history
 * from both the table and the screen. login runs before openMall, so the search is recorded under
 * u1.
 */
package com.talvifen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

import static com.talvifen.activity.MallActivityTest.login;
import static com.talvifen.activity.MallActivityTest.openMall;
import static com.talvifen.activity.MallActivityTest.started;
import static com.talvifen.activity.MallActivityTest.text;
import static com.talvifen.activity.MallActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MallSearchActivityTest extends AppTest {

    /** No recent searches at first; a search is kept and shown as a tag, which searches again; clearing removes them. */
    @Test
    public void recentSearchesAddedShownAndCleared() {
        login();
        MallActivity mall = openMall();
        mall.findViewById(R.id.ll_search).performClick();
        Intent open = started(mall, MallSearchActivity.class);
        MallSearchActivity s = Robolectric.buildActivity(MallSearchActivity.class, open).setup().get();
        // With an empty history, the screen shows both this tip and a toast.
        await(() -> "暂无最近搜索信息!".equals(((TextView) s.findViewById(R.id.tv_tip_search)).getText().toString()));
        assertEquals("最近没有搜索信息", toast());

        ((TextView) s.findViewById(R.id.etSearch)).setText(" 薯片 ");
        s.findViewById(R.id.tvSearch).performClick();
        Intent search = started(s, HuiminActivity.class);
        assertEquals("薯片", search.getStringExtra("search_content"));
        assertEquals("7", search.getStringExtra("moduleType"));
        // The row for u1 is awaited only after HuiminActivity has been set up with the search
        // intent.
        Robolectric.buildActivity(HuiminActivity.class, search).setup();
        await(() -> Store.where("recent_searches", "userId", "u1").size() == 1);

        // A fresh screen built from the first intent loads the history again.
        MallSearchActivity again = Robolectric.buildActivity(MallSearchActivity.class, open).setup().get();
        // Id 0 accepts any shown text view, so the tag is found by its text alone.
        await(() -> text(again, 0, "薯片") != null);
        text(again, 0, "薯片").performClick();
        assertEquals("薯片", started(again, HuiminActivity.class).getStringExtra("search_content"));
        again.findViewById(R.id.ll_clear_layout).performClick();
        // The clear button hides itself once the history is gone.
        await(() -> again.findViewById(R.id.ll_clear_layout).getVisibility() == View.GONE);
        assertTrue(Store.table("recent_searches").isEmpty());
        // The tag is gone from the screen as well as from the table.
        assertEquals(null, text(again, 0, "薯片"));
    }
}
