/*
 * Walks one after-sales request end to end: an order is checked out and given a new state text,
 * opened from the order list, applied for from its goods row, then viewed and revoked. Each screen
 * is built from the intent the one before it recorded. Results are handed back by hand with
 * receiveResult so the detail screen can react as after a real return. The final checks read the
 * stored request's state after revoking.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** From an order's detail, apply for after-sales with a reason, see the request, revoke it. */
public class AfterSalesDetailActivityTest extends AppTest {
    @Test
    public void applySeeAndRevoke() throws Exception {
        Map<String, Object> order = OrderActivityTest.checkout();
        // The state text is changed on the checked-out order before the order list is opened.
        order.put("stateText", "待收货");
        OrderActivity list = MeTab.open(R.id.physical_order_layout);
        ListView l = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        await(() -> l.getAdapter().getCount() == 1);
        l.performItemClick(null, 0, 0);
        GoodsOrderDetailActivity detail = MeTab.start(list);
        ListView goods = detail.findViewById(R.id.goodsListView);
        // The goods adapter may be null until the detail request returns.
        await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);

        MeTab.row(goods, 0).findViewById(R.id.after_sales).performClick();
        Intent applyIntent = shadowOf(detail).getNextStartedActivity();
        AfterSalesApplyActivity apply = Robolectric.buildActivity(AfterSalesApplyActivity.class, applyIntent).setup().get();
        apply.mBody.getChildAt(1).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivity();
        Activity reasons = Robolectric.buildActivity(AfterSalesReasonActivity.class, pick).setup().get();
        ListView rl = reasons.findViewById(R.id.listView);
        await(() -> rl.getAdapter().getCount() == 3);
        // Row 2 of the three reasons is picked; its text is checked later on the request screen.
        rl.performItemClick(null, 2, 2);
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        ((EditText) apply.mBody.getChildAt(3)).setText("买多了");
        apply.mBody.getChildAt(apply.mBody.getChildCount() - 1).performClick();
        await(apply::isFinishing);
        // The apply screen's result code is handed back to the detail screen with no data intent.
        shadowOf(detail).receiveResult(applyIntent, shadowOf(apply).getResultCode(), null);

        // the goods row now opens the request itself
        Intent[] next = new Intent[1];
        // The click is retried inside await because the detail screen reloads asynchronously;
        // until then the row may still start the apply screen, so each attempt checks which class
        // was started.
        await(() -> {
            MeTab.row(goods, 0).findViewById(R.id.after_sales).performClick();
            next[0] = shadowOf(detail).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(AfterSalesDetailActivity.class.getName());
        });
        AfterSalesDetailActivity as = Robolectric.buildActivity(AfterSalesDetailActivity.class, next[0]).setup().get();
        await(() -> "不想要了".equals(text(as, R.id.after_sales_reason)));
        assertEquals("买多了", text(as, R.id.details));
        // The revoke button is clicked only after it has been laid out with a height.
        await(() -> as.findViewById(R.id.revoke).getHeight() > 0); // the buttons are shown under the request
        as.findViewById(R.id.revoke).performClick();
        await(() -> as.findViewById(R.id.btnLayout).getVisibility() == View.GONE);
        // Compared as text, so the check does not depend on the numeric type stored for the state
        // id.
        assertEquals("5", String.valueOf(Store.table("afterSales").get(0).get("afterSalesStateId")));
        assertFalse(as.findViewById(R.id.revoke).isEnabled());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
