/*
 * Opens a goods detail screen, follows its seller row into the seller's goods grid, and adds the
 * first grid item to the cart. The result is then checked in the shared back-end store.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.talvifen.AppTest;
import com.talvifen.model.goodsBeans;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

public class SellerGoodsActivityTest extends AppTest {
    /** The detail's seller row lists that seller's goods; a cell's cart button adds it. */
    @Test
    public void sellersGoodsAndAddToCart() {
        // Both ids are put in preferences before any screen opens, because the final cart check
        // looks up rows by userId u1.
        PublicFunction.setPrefString("default_project_id", "p1");
        PublicFunction.setPrefString("userId", "u1");
        GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("extra_prefix", "g3")).setup().get();
        // Detail g3 loads asynchronously, so the test polls until the name view holds the loaded
        // goods name before it touches the seller row.
        await(() -> "金龙鱼花生油".equals(((android.widget.TextView) d.findViewById(R.id.name)).getText().toString()));
        d.findViewById(R.id.goodsdetail_seller).performClick();
        // The seller row starts a new activity instead of changing this one. Its recorded intent
        // is reused to build the seller screen, so that screen receives the same extras.
        Intent next = shadowOf(d).getNextStartedActivity();
        SellerGoodsActivity a = Robolectric.buildActivity(SellerGoodsActivity.class, next).setup().get();
        GridView grid = a.findViewById(R.id.gv_recommendgoods_1);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("s2", ((goodsBeans) grid.getAdapter().getItem(0)).getSellerId());
        // populateItems makes the grid create its cell views. Without it, getChildAt(0) has no
        // cell whose cart button can be clicked.
        shadowOf(grid).populateItems();
        grid.getChildAt(0).findViewById(R.id.btn_cart).performClick();
        // The test waits for both the cart row and an enabled button. That way the add has
        // completed in the store and the cell is usable again before the test ends.
        await(() -> Store.where("cart", "userId", "u1").size() == 1 && grid.getChildAt(0).findViewById(R.id.btn_cart).isEnabled());
    }
}
