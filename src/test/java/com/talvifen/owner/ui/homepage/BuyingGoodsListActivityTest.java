/*
 * Tests the limited-offer list. With community p1 and user u1 stored, the list loads one goods
 * item, and its buy button opens the shopping cart. The item is kept in the local content
 * provider's cart with a count of one.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BuyingGoodsListActivityTest extends AppTest {
    /** The limited-offer list; "buy" puts the goods in the local cart and opens the cart. */
    @Test
    public void buyAddsToLocalCartAndOpensCart() {
        PublicFunction.setPrefString("default_project_id", "p1");
        PublicFunction.setPrefString("userId", "u1");
        BuyingGoodsListActivity a = Robolectric.buildActivity(BuyingGoodsListActivity.class).setup().get();
        ListView list = ((com.talvifen.ui.customviews.refresh.PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        // The list loads asynchronously, so the test waits for its single item before laying rows
        // out.
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("限时特价大米", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_buy).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can take it and check
        // it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Try-with-resources closes the cursor; the query selects the local cart row for g4.
        try (Cursor c = a.getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, "goods_id = ?", new String[] {"g4"}, null)) {
            // moveToFirst returns false when no row matches, and the read below then fails.
            c.moveToFirst();
            // A single tap on buy adds a count of one.
            assertEquals(1, c.getInt(c.getColumnIndex("goods_count")));
        }
    }
}
