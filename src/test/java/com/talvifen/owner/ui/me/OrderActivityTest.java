/*
 * Places orders as checkout posts them and drives 我的订单 through cancelling, confirming receipt,
 * tracking, paying and opening the detail. Tests set an order's state by writing stateText into
 * the map Store.first returns. The assertions show the screen reads that same row afterwards, so a
 * test can set a state the back-end would reach later. The helpers find the list, build row 0,
 * read a TextView and press the latest alert's positive button.
 */
package com.talvifen.owner.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 我 → 我的订单 lists what checkout made; cancel, confirm, tracking, detail. */
public class OrderActivityTest extends AppTest {
    /** Places an order as ConfirmOrderActivity posts it (cash on delivery: 待发货, by weight), with the further fields given. */
    public static Map<String, Object> checkout(String... more) throws Exception {
        Map<String, String> f = new HashMap<>();
        // One goods line packs colon-separated fields: id g1, count 2, spec 5斤装 and unit price
        // 12.5. The payMoney of 25 below equals 2 × 12.5.
        f.put("goodsIds", "g1:2:5斤装:12.5");
        f.put("userId", "u1");
        f.put("sellerId", "s1");
        f.put("sOrderNo", "S100");
        f.put("payType", "1");
        f.put("payMoney", "25");
        f.put("sendMoney", "0");
        f.put("receiveName", "张三");
        f.put("address", "1栋101");
        f.put("deliveryType", "按重量配送");
        // Pairs in more are applied after the defaults, so a repeated key overwrites its default.
        // An odd last element has no value and is ignored: with 5 elements the loop stops at i =
        // 4, since 5 < 5 fails.
        for (int i = 0; i + 1 < more.length; i += 2) {
            f.put(more[i], more[i + 1]);
        }
        new ParseTool().getUrlDataOfPost("http://owner-service.example/qpi/rest/goodsModuleInfo/uploadOrderDetailForGoodsModel", f, -1).close();
        // The order is found by code S100, the sOrderNo posted above.
        return Store.first("orders", "code", "S100");
    }

    static ListView list(OrderActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    static View row(ListView l) {
        // Builds row 0 fresh with no convertView, so it shows the adapter's current data and not a
        // recycled view.
        return l.getAdapter().getView(0, null, l);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aCheckoutOrderIsListedAndCancelled() throws Exception {
        Map<String, Object> order = checkout();
        assertEquals("待发货", order.get("stateText"));
        OrderActivity a = MeTab.open(R.id.physical_order_layout);
        ListView l = list(a);
        await(() -> l.getAdapter().getCount() == 1);
        View row = row(l);
        assertEquals("S100", text(row, R.id.code));
        assertEquals("待发货", text(row, R.id.state));
        // The goods name sits in the first child of the first child of order_layout, because it
        // has no id of its own.
        assertEquals("红富士苹果", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) row.findViewById(R.id.order_layout))
                .getChildAt(0)).getChildAt(0)).getText().toString());
        row.findViewById(R.id.cancelBtn).performClick();
        confirm();
        // The wait covers both the stored state and a newly built row. A count that stays at 1
        // shows a cancelled order is still listed.
        await(() -> "已取消".equals(order.get("stateText")) && l.getAdapter().getCount() == 1 && "已取消".equals(text(row(l), R.id.state)));
        assertEquals(a.getString(R.string.request_success), LoginActivityTest.toast());
    }

    @Test
    public void aSentOrderIsConfirmedAndTracked() throws Exception {
        Map<String, Object> order = checkout();
        // With 待收货 set before the screen opens, trackingBtn reads 确认收货 instead of the button the
        // default 待发货 state shows.
        order.put("stateText", "待收货");
        OrderActivity a = MeTab.open(R.id.physical_order_layout);
        ListView l = list(a);
        await(() -> l.getAdapter().getCount() == 1);
        View row = row(l);
        assertEquals("确认收货", text(row, R.id.trackingBtn));
        row.findViewById(R.id.trackingBtn).performClick();
        confirm();
        await(() -> "已完成".equals(order.get("stateText")) && "已完成".equals(text(row(l), R.id.state)));

        order.put("stateText", "待收款");
        row.findViewById(R.id.cancelBtn).performClick(); // the row still offers 订单跟踪 there
        // MeTab.start builds the activity the click started, passing it the recorded intent, so
        // the tracking screen loads for this order.
        OrderTrackingActivity t = MeTab.start(a);
        ListView track = t.findViewById(R.id.listView);
        // After the confirmation there are two tracking entries, and the receipt is the one at
        // index 1.
        await(() -> track.getAdapter() != null && track.getAdapter().getCount() == 2);
        await(() -> track.getChildCount() == 2 && track.getGlobalVisibleRect(new android.graphics.Rect())); // both steps are shown on the screen
        assertEquals("已确认收货", text(track.getAdapter().getView(1, null, track), R.id.detailDescription));
    }

    @Test
    public void confirmingAnOrderNoLongerSentSaysItIsBeingDealtWith() throws Exception {
        Map<String, Object> order = checkout();
        order.put("stateText", "待收货");
        OrderActivity a = MeTab.open(R.id.physical_order_layout);
        ListView l = list(a);
        await(() -> l.getAdapter().getCount() == 1);
        // The state changes after the list has loaded, so the row still offers 确认收货 while the
        // back-end holds 已完成. Confirming then yields the request_dealing_with toast.
        order.put("stateText", "已完成");
        row(l).findViewById(R.id.trackingBtn).performClick();
        confirm();
        await(() -> a.getString(R.string.request_dealing_with).equals(LoginActivityTest.toast()));
    }

    @Test
    public void anUnpaidOrderOffersPayment() throws Exception {
        checkout().put("stateText", "待付款");
        OrderActivity a = MeTab.open(R.id.physical_order_layout);
        ListView l = list(a);
        await(() -> l.getAdapter().getCount() == 1);
        View row = row(l);
        assertEquals("去支付", text(row, R.id.trackingBtn));
        row.findViewById(R.id.trackingBtn).performClick();
        android.content.Intent pay = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(com.talvifen.owner.ui.homepage.FastPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(4, pay.getIntExtra("come_from", 0));
        // The order goes to payment as a list of ServiceOrder under extra_prefix, and its first
        // element carries S100.
        assertEquals("S100", ((com.talvifen.model.ServiceOrder) ((java.util.List<?>) pay.getSerializableExtra("extra_prefix")).get(0)).getOrderNo());
    }

    @Test
    public void theCardOpensTheOrderDetailWithItsCoupon() throws Exception {
        // The extra pairs add coupon cp1 worth 5.00 and overwrite payMoney, so 25 − 5.00 gives
        // 20.00.
        checkout("couponsId", "cp1,", "couponsMoney", "5.00", "payMoney", "20.00");
        OrderActivity a = MeTab.open(R.id.physical_order_layout);
        ListView l = list(a);
        await(() -> l.getAdapter().getCount() == 1);
        l.performItemClick(row(l), 0, 0);
        GoodsOrderDetailActivity d = MeTab.start(a);
        ListView goods = d.findViewById(R.id.goodsListView);
        await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
        await(() -> goods.getChildCount() == 1); // the goods row is shown between the order's head and its amounts
        assertEquals("S100", ((TextView) d.findViewById(R.id.code)).getText().toString());
        assertEquals("红富士苹果", text(MeTab.row(goods, 0), R.id.name));
        // The coupon line combines the coupon's type, 现金券, with the couponsMoney of 5.00 set at
        // checkout.
        assertEquals("使用 现金券 节省:5.00元", ((TextView) d.findViewById(R.id.coupons)).getText().toString());
    }
}
