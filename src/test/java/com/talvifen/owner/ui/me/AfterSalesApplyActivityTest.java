/*
 * Exercises the after-sales request form: choosing a reason on a separate screen, typing details
 * and submitting, or submitting with no reason. An order with one goods line is seeded, and the
 * form is opened for that order and goods. A submitted request should land in the afterSales
 * table, change the goods line's asState and finish with RESULT_OK. The form's views are reached
 * by their position inside mBody, so reordering its children breaks these tests.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.Goods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AfterSalesApplyActivityTest extends AppTest {
    /**
     * Seeds order o1 with goods g1, quantity 2 and asState 0, and returns the stored map so the
     * later change to asState can be read from it.
     */
    private static Map<String, Object> seedOrder() {
        List<Object> goods = new ArrayList<>();
        goods.add(Store.row("goodsId", "g1", "goodsName", "大米", "goodsUrl", "", "numbers", 2, "unitPrice", 30.0, "asState", 0));
        Map<String, Object> o = Store.row("orderId", "o1", "code", "S1", "userId", "u1", "orderType", 1, "stateText", "待收货",
                "createDate", "2026-12-01 09:00:00", "sellerName", "社区超市", "goods", goods);
        Store.table("orders").add(o);
        return o;
    }

    /**
     * Passes the order id under extra_prefix and a Goods object matching the seeded line under
     * extra_prefix2.
     */
    private AfterSalesApplyActivity open() {
        Goods g = new Goods();
        g.setGoodsId("g1");
        g.setGoodsName("大米");
        g.setNumber(2);
        g.setSalePrice(30);
        Intent i = new Intent().putExtra("extra_prefix", "o1").putExtra("extra_prefix2", g);
        return Robolectric.buildActivity(AfterSalesApplyActivity.class, i).setup().get();
    }

    /**
     * The submit button is taken as the last child of mBody.
     */
    private static Button submit(Activity a) {
        ViewGroup body = ((AfterSalesApplyActivity) a).mBody;
        return (Button) body.getChildAt(body.getChildCount() - 1);
    }

    /**
     * The toast carries its own view, so its text is read from the toast_text view inside it, not
     * from plain toast text.
     */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.velmetec.xjwyowner.R.id.toast_text)).getText().toString();
    }

    @Test
    public void applyWithReasonIsStoredAndMarksTheGoods() throws Exception {
        Map<String, Object> order = seedOrder();
        AfterSalesApplyActivity a = open();
        ((TextView) a.mBody.getChildAt(1)).performClick();
        // The reason row clicked above starts the picker; the same intent is later passed to
        // receiveResult so the form pairs the answer with its request.
        Intent pick = shadowOf(a).getNextStartedActivity();
        Activity reasons = Robolectric.buildActivity(AfterSalesReasonActivity.class, pick).setup().get();
        ListView list = reasons.findViewById(com.velmetec.xjwyowner.R.id.listView);
        // The picker's three reasons load asynchronously.
        await(() -> list.getAdapter().getCount() == 3);
        // Row 0 is picked; the stored request later carries its reason text.
        list.performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        ((EditText) a.mBody.getChildAt(3)).setText("包装破损");
        submit(a).performClick();
        // Waiting for the form to finish ensures the request has been processed before the table
        // is read.
        await(a::isFinishing);
        Map<String, Object> as = Store.table("afterSales").get(0);
        assertEquals("商品质量问题", as.get("afterSalesReason"));
        assertEquals("包装破损", as.get("details"));
        // The goods line's asState has gone from 0 to 1 in the same map seeded above.
        assertEquals(1, ((Map<?, ?>) ((List<?>) order.get("goods")).get(0)).get("asState"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // the order detail screen now offers the request instead of a new one (cpState != 0)
        com.talvifen.util.ParseTool tool = new com.talvifen.util.ParseTool();
        // Fetches the order detail through the app's own parser to confirm that the changed
        // asState is what the detail screen would receive.
        String goods = tool.getOrderDetail(tool.getUrlDataOfGet(
                "http://server.example/qpi/rest/goodsModuleInfo/getOrderDetail?orderId=o1", false)).getGoods();
        assertEquals(1, new org.json.JSONArray(goods).getJSONObject(0).getInt("asState"));
    }

    @Test
    public void withoutReasonNothingIsSent() {
        seedOrder();
        AfterSalesApplyActivity a = open();
        // With no reason chosen, submit only shows the toast, so afterSales stays empty.
        submit(a).performClick();
        assertEquals("请选择退货原因", toast());
        assertEquals(0, Store.table("afterSales").size());
    }
}
