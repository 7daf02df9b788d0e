/*
 * Creates an order through OrderActivityTest.checkout, marks it completed, and opens
 * OrderEvaluateActivity on that order's id. The single goods is then rated through
 * GoodsEvaluateActivity, and the test checks the toast and the stored evaluation. Finally the
 * screen is paused and resumed, and the test waits until the row's evaluate control reads "已评价".
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.owner.ui.me.OrderActivityTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;

/** Rate the goods of a received order (nothing in the app starts this screen: opened with the order's id). */
public class OrderEvaluateActivityTest extends AppTest {
    @Test
    public void ratesAGoodsOfTheOrder() throws Exception {
        PublicFunction.setPrefString("userId", "u1");
        Map<String, Object> order = OrderActivityTest.checkout();
        order.put("stateText", "已完成");
        ActivityController<OrderEvaluateActivity> c = Robolectric.buildActivity(OrderEvaluateActivity.class,
                new Intent().putExtra("orderId", (String) order.get("orderId"))).setup();
        OrderEvaluateActivity a = c.get();
        ListView l = a.findViewById(R.id.listView);
        await(() -> l.getAdapter().getCount() == 1);
        assertEquals("红富士苹果", text(l, R.id.goods_name));
        MeTab.row(l, 0).findViewById(R.id.evaluate_goods).performClick();
        GoodsEvaluateActivity rate = MeTab.start(a);
        android.view.ViewGroup body = PublicSecondHandActivityTest.body(rate);
        ((EditText) body.getChildAt(1)).setText("很新鲜");
        body.getChildAt(2).performClick();
        await(rate::isFinishing);
        assertEquals("评价成功", LoginActivityTest.toast());
        assertEquals("很新鲜", Store.table("evaluations").get(0).get("content"));
        // Pausing and then resuming sends the screen through its resume step again, and the label
        // check that follows waits for the updated row.
        c.pause().resume();
        await(() -> "已评价".equals(text(l, R.id.evaluate_goods)));
    }

    /**
     * Reads the text of the view with the given id in the list's first row only; no other row can
     * be reached through this helper.
     */
    static String text(ListView l, int id) {
        return ((TextView) MeTab.row(l, 0).findViewById(id)).getText().toString();
    }
}
