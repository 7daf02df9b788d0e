/*
 * Drives the mall's category tab through MallActivityTest's helpers: openMall builds the screen,
 * the category radio button is clicked, rows are tapped by their text, and the intent of the
 * activity started last is checked. The second test clears the backend's categories table before
 * opening the mall, so the tab has nothing to list.
 */
package com.talvifen.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.talvifen.AppTest;
import com.talvifen.activity.MallActivity;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.velmetec.xjwyowner.R;

import org.junit.Test;

import backend.Store;

import static com.talvifen.activity.MallActivityTest.openMall;
import static com.talvifen.activity.MallActivityTest.row;
import static com.talvifen.activity.MallActivityTest.started;
import static com.talvifen.activity.MallActivityTest.tap;
import static com.talvifen.activity.MallActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MallCategoryFargTest extends AppTest {

    /** Top-level categories on the left (those without sub-categories hidden), a tapped one's sub-categories on the right; a sub-category opens its goods. */
    @Test
    public void opensSubCategoryGoods() {
        MallActivity mall = openMall();
        ((RadioButton) mall.findViewById(R.id.mall_tab_category)).performClick();
        // Tapping a top-level category fills the right-hand list with its sub-categories, and
        // "酒水饮料" is looked up there next.
        tap(row(mall, R.id.tv, "食品饮料"));
        assertNull(text(mall, R.id.tv, "家用电器")); // no sub-categories: hidden
        tap(row(mall, R.id.tv, "酒水饮料"));
        Intent i = started(mall, HuiminActivity.class);
        // These three extras carry the tapped sub-category to HuiminActivity: its id "mc12", flag
        // "2" and module type "7".
        assertEquals("mc12", i.getStringExtra("category_id"));
        assertEquals("2", i.getStringExtra("category_flag"));
        assertEquals("7", i.getStringExtra("moduleType"));
    }

    /** Without categories the empty view shows instead of the lists. */
    @Test
    public void noCategoriesShowsEmptyView() {
        // The table must be cleared before openMall, so that the category request already comes
        // back empty.
        Store.table("categories").clear();
        MallActivity mall = openMall();
        ((RadioButton) mall.findViewById(R.id.mall_tab_category)).performClick();
        // The null check keeps the wait from throwing while the category page is not yet in the
        // window.
        await(() -> mall.findViewById(R.id.ll_view) != null && mall.findViewById(R.id.ll_view).isShown());
        assertEquals(View.GONE, mall.findViewById(R.id.ll_list).getVisibility());
    }
}
