/*
 * Tests the team-buy order form for goods tg1 at 88. open seeds the user in preferences and in the
 * content provider, then waits for the contact to load. chooseTheCoupon picks the single coupon
 * and hands it back. The tests cover a coupon that covers the whole order, a coupon chosen and
 * then dropped, and an order without a coupon that goes on to FastPaymentActivity. Coupon state
 * and orders are read from the store after the asynchronous submit.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

public class TeamBuyingPayActivityTest extends AppTest {
    static TeamBuyingPayActivity open() {
        PublicFunction.setPrefString("userId", "u1");
        PublicFunction.setPrefString("default_project_id", "p1");
        ContentValues user = new ContentValues();
        user.put("user_id", "u1");
        user.put("real_name", "张三");
        user.put("conPhone", "13800000001");
        // The contact row is filled from the provider's user row, so the row is inserted before
        // the form is built. The await below then waits for that load.
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.USER_URI, user);
        Intent in = new Intent().putExtra("goodsId", "tg1").putExtra("GoodsPrice", "88")
                .putExtra("GoodsName", "双人火锅套餐").putExtra("sellerId", "s1");
        TeamBuyingPayActivity a = Robolectric.buildActivity(TeamBuyingPayActivity.class, in).setup().get();
        await(() -> "张三".equals(((TextView) a.findViewById(R.id.contactname)).getText().toString()));
        return a;
    }

    /** The coupon row opens the coupon list; its one coupon is taken. */
    private static void chooseTheCoupon(TeamBuyingPayActivity a) {
        a.findViewById(R.id.coupon).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        GoodsCouponsActivity c = Robolectric.buildActivity(GoodsCouponsActivity.class, pick).setup().get();
        ListView coupons = c.findViewById(R.id.coupons_listview);
        await(() -> coupons.getAdapter().getCount() == 1);
        // Ticking the only coupon does not return it yet. The right-hand title button confirms the
        // choice and sets the result.
        shadowOf(coupons).performItemClick(0);
        c.onRightClicked(null);
        // The coupon screen's own result code and intent are delivered to the form by hand.
        shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** Two of a team-buy with a coupon covering it: the order is free, its two tickets show and the tickets screen lists them. */
    @Test
    public void freeOrderForTwoGetsTickets() {
        // A coupon worth 200 exceeds two units at 88 (2 × 88 = 176), so the payable total comes
        // out as 0.00.
        Store.first("coupons", "cpId", "cp2").put("preferentialPrice", "200");
        TeamBuyingPayActivity a = open();
        chooseTheCoupon(a);
        a.findViewById(R.id.btn_add).performClick();
        // sum is the price before the coupon, 2 × 88 = 176.00, after btn_add raised the quantity
        // from 1 to 2. totalprice is what remains after the coupon.
        assertEquals("176.00", ((TextView) a.findViewById(R.id.sum)).getText().toString());
        assertEquals("0.00", ((TextView) a.findViewById(R.id.totalprice)).getText().toString());
        a.findViewById(R.id.fastpaymethod).performClick();
        ConfirmOrderActivityTest.clickSheet("在线支付");
        a.findViewById(R.id.btn_submit).performClick();
        // The button is disabled right after the first tap, before the asynchronous order returns.
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled()); // no second order from a second tap

        // peek waits without consuming the intent, so the get that follows still receives it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent done = shadowOf(a).getNextStartedActivity();
        TeamBuyingPaySuccessActivity s = Robolectric.buildActivity(TeamBuyingPaySuccessActivity.class, done).setup().get();
        // Two units give two ticket views in the success screen.
        assertEquals(2, ((android.widget.LinearLayout) s.findViewById(R.id.container_tickets)).getChildCount());
        // State 1 marks cp2 as used by this order.
        assertEquals("1", Store.first("coupons", "cpId", "cp2").get("state"));
        s.findViewById(R.id.btncheckcoupon).performClick();
        TeamBuyingCheckTicketsActivity t = Robolectric.buildActivity(TeamBuyingCheckTicketsActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        ListView list = t.findViewById(R.id.listView);
        // The tickets screen built from the success screen's intent lists both new tickets.
        await(() -> list.getAdapter().getCount() == 2);
    }

    /** A coupon chosen and then given up (不使用优惠券): the order costs the full price and the coupon stays unused. */
    @Test
    public void couponGivenUpIsNotUsed() {
        // A coupon worth 20 on one unit leaves 88 − 20 = 68.00.
        Store.first("coupons", "cpId", "cp2").put("preferentialPrice", "20");
        TeamBuyingPayActivity a = open();
        chooseTheCoupon(a);
        assertEquals("68.00", ((TextView) a.findViewById(R.id.totalprice)).getText().toString());

        a.findViewById(R.id.coupon).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        GoodsCouponsActivity none = Robolectric.buildActivity(GoodsCouponsActivity.class, pick).setup().get();
        ListView again = none.findViewById(R.id.coupons_listview);
        await(() -> again.getAdapter().getCount() == 1);
        // Confirming with no coupon ticked raises a dialog, and its positive button accepts going
        // without a coupon.
        none.onRightClicked(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(none::isFinishing);
        // Only after the coupon screen is finishing is its result handed back, so the form sees
        // the no-coupon choice.
        shadowOf(a).receiveResult(pick, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());

        a.findViewById(R.id.fastpaymethod).performClick();
        ConfirmOrderActivityTest.clickSheet("在线支付");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The full 88 is charged, so the dropped coupon has no effect. Price is a float extra,
        // compared within 0.001.
        assertEquals(88f, shadowOf(a).getNextStartedActivity().getFloatExtra("Price", 0), 0.001);
        // State 0 leaves cp2 unused.
        assertEquals("0", Store.first("coupons", "cpId", "cp2").get("state"));
    }

    /** The contact row opens the contact form with the current contact; a paid order goes to the payment stand-in, which leaves it unpaid: no tickets. */
    @Test
    public void paidOrderStaysUnpaid() {
        TeamBuyingPayActivity a = open();
        a.findViewById(R.id.userinfo).performClick();
        Intent contact = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // The contact form is opened with the name already loaded from the provider.
        assertEquals("张三", contact.getStringExtra("contactName"));
        a.findViewById(R.id.fastpaymethod).performClick();
        ConfirmOrderActivityTest.clickSheet("在线支付");
        a.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(FastPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // Without a coupon, the payment screen receives the full price of 88.
        assertEquals(88f, pay.getFloatExtra("Price", 0), 0.001);
        // The row at index 1 of tb_orders is taken as the order just placed. Status 0 means it has
        // not been paid.
        assertEquals("0", Store.table("tb_orders").get(1).get("orderStatus"));
    }
}
