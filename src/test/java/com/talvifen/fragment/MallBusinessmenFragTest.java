/*
 * Checks the mall's merchants tab, which shows a list of merchant types and the merchants of the
 * chosen type. At first only the first loaded type's merchants show, and tapping another type
 * lists that type's merchants. A merchant's phone button starts a dial intent. Tapping a
 * merchant's row opens its goods in HuiminActivity, with the merchant's id and name as extras. The
 * second test empties the back-end's seller_sorts table before the mall opens, so the tab has no
 * types and shows its empty view.
 */
package com.talvifen.fragment;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.activity.MallActivity;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.velmetec.xjwyowner.R;

import org.junit.Test;

import backend.Store;

import static com.talvifen.activity.MallActivityTest.all;
import static com.talvifen.activity.MallActivityTest.openMall;
import static com.talvifen.activity.MallActivityTest.row;
import static com.talvifen.activity.MallActivityTest.started;
import static com.talvifen.activity.MallActivityTest.tap;
import static com.talvifen.activity.MallActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MallBusinessmenFragTest extends AppTest {

    /** Merchant types (the first loaded), a type's merchants, dialling one, opening a merchant's goods. */
    @Test
    public void browsesMerchantsByTypeDialsAndOpensGoods() {
        MallActivity mall = openMall();
        ((RadioButton) mall.findViewById(R.id.mall_tab_business)).performClick();
        // A merchant of the first type shows without any tap on a type.
        await(() -> text(mall, R.id.mall_name, "邻里便利店") != null);
        // Every view in the window with this id and text is counted, so a count of 1 means the
        // type list repeats no entry.
        assertEquals(1, all(mall.getWindow().getDecorView(), v -> v.getId() == R.id.type_name
                && "超市便利".equals(((TextView) v).getText().toString())).size()); // each type once
        // A merchant of another type stays hidden until its type is chosen.
        assertNull(text(mall, R.id.mall_name, "鲜果园"));
        // tap first tries the row's own click listener, and otherwise falls back to the list's
        // item click, as a finger's tap would.
        tap(row(mall, R.id.type_name, "生鲜果蔬"));
        row(mall, R.id.mall_name, "鲜果园").findViewById(R.id.mall_tell).performClick();
        // The dial intent is read directly rather than through started, which matches by component
        // class.
        Intent dial = shadowOf(mall).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02000000003", dial.getDataString());
        tap(row(mall, R.id.mall_name, "鲜果园"));
        Intent goods = started(mall, HuiminActivity.class);
        assertEquals("msel3", goods.getStringExtra("shop_id"));
        // A search_type of "1", together with shop_id, marks the search as one merchant's goods,
        // with its name as the search text.
        assertEquals("1", goods.getStringExtra("search_type"));
        assertEquals("鲜果园", goods.getStringExtra("search_content"));
    }

    /** Without merchant types the empty view shows. */
    @Test
    public void noTypesShowsEmptyView() {
        // The table is emptied before openMall, so the tab finds no types when it loads.
        Store.table("seller_sorts").clear();
        MallActivity mall = openMall();
        ((RadioButton) mall.findViewById(R.id.mall_tab_business)).performClick();
        await(() -> mall.findViewById(R.id.ll_view) != null && mall.findViewById(R.id.ll_view).isShown());
    }
}
