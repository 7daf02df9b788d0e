/*
 * Robolectric test of FastPaymentActivity opened with a serialized list of two service orders. The
 * screen is expected to show their summed amount and their order numbers. When the pay button ends
 * without a completed payment, the activity must toast the unpaid message, mark the state unpaid
 * and set RESULT_CANCELED. The test builds the launch intent, drives the activity through setup(),
 * then reads its views, the latest toast and the shadow's result code.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.ServiceOrder;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FastPaymentActivityTest extends AppTest {
    @Test
    public void paymentAnswersUnpaid() {
        // Each of the two orders costs 12.5, so the amount line must read 25.00 (12.5 + 12.5) with
        // two decimals.
        List<ServiceOrder> orders = new ArrayList<ServiceOrder>();
        for (String no : new String[] {"S1", "S2"}) {
            ServiceOrder o = new ServiceOrder();
            o.setOrderNo(no);
            o.setMoney(12.5);
            orders.add(o);
        }
        // ArrayList is Serializable, so the cast lets putExtra carry the whole list as one extra
        // under "extra_prefix".
        Intent in = new Intent().putExtra("come_from", 1).putExtra("ComeFromCart", true)
                .putExtra("extra_prefix", (Serializable) orders);
        FastPaymentActivity a = Robolectric.buildActivity(FastPaymentActivity.class, in).setup().get();
        assertEquals("支付金额：￥25.00", ((TextView) a.findViewById(R.id.pay_money)).getText().toString());
        // The order numbers follow the label, one per line and joined by a newline, in list order.
        assertEquals("订单号：S1\nS2", ((TextView) a.findViewById(R.id.pay_order_no)).getText().toString());

        // The assertions below expect this click to end in the unpaid branch, not in a completed
        // payment.
        a.findViewById(R.id.pay_button).performClick();
        assertEquals("支付未完成，订单未支付", toast());
        assertEquals("未支付", ((TextView) a.findViewById(R.id.pay_state)).getText().toString());
        // Activity has no public getter for its result code, so it is read through the Robolectric
        // shadow.
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(a).getResultCode());
    }

    /** The text of the app's custom-view toast. */
    private static String toast() {
        // The app's toasts use a custom view, so the text comes from that view's toast_text
        // TextView and not from the toast's plain text; if no toast was shown, getLatestToast is
        // null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
