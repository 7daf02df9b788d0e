/*
 * Opens SellerDetailActivity directly with seller "s2" and its name, and waits for its list to
 * fill. It then checks that the list shows 2 goods once header and footer rows are left out of the
 * count.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SellerDetailActivityTest extends AppTest {
    /** One seller's goods as a list (nothing in the app starts this screen). */
    @Test
    public void listsTheSellersGoods() {
        SellerDetailActivity a = Robolectric.buildActivity(SellerDetailActivity.class,
                new Intent().putExtra("sellerId", "s2").putExtra("sellerName", "惠民超市")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The adapter count includes header and footer views, so these are subtracted; for
        // example, 4 adapter rows with one header and one footer give 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
