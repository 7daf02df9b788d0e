/*
 * Robolectric test of HuiminActivity opened on category c1, with flag "1" and module type "7". The
 * grid must list two goods. The second goods' cart button opens the spec popup, and its add button
 * must put that goods in the cart. The test checks the cart badge in the num view and the server
 * cart in backend.Store.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

public class HuiminActivityTest extends AppTest {
    /** A category's grid (with its sub-category's goods); the cart button's spec popup adds the goods and the cart badge counts it. */
    @Test
    public void categoryGridAddToCart() {
        PublicFunction.setPrefString("default_project_id", "p1");
        PublicFunction.setPrefString("userId", "u1");
        PublicFunction.setPrefString("userAccount", "13800000001");
        HuiminActivity a = Robolectric.buildActivity(HuiminActivity.class, new Intent().putExtra("category_id", "c1")
                .putExtra("category_flag", "1").putExtra("moduleType", "7")).setup().get();
        GridView grid = a.findViewById(R.id.gv_recommendgoods_1);
        // The adapter is set only after the category data loads, so the null check covers the
        // early polls.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // populateItems lays out the cells, so getChildAt(1) returns the second goods.
        shadowOf(grid).populateItems();
        grid.getChildAt(1).findViewById(R.id.btn_cart).performClick();
        // The popup appears after the click is handled, so the test waits until the application
        // shadow has recorded it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_add_car).performClick();
        // The badge and the stored cart are awaited separately, since the store write happens in
        // the background.
        await(() -> "1".equals(((android.widget.TextView) a.findViewById(R.id.num)).getText().toString()));
        await(() -> Store.where("cart", "userId", "u1").size() == 1); // the server's cart is written in the background
        // The second cell holds goods g2.
        assertEquals("g2", Store.table("cart").get(0).get("goodsId"));
    }
}
