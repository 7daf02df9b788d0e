/*
 * Opens the payment history for building b1 and a phone number, waits for two records and checks
 * that the first row's method, amount and time belong to the newest payment.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentHistoryActivityTest extends AppTest {
    @Test
    public void paymentsNewestFirst() {
        Activity a = Robolectric.buildActivity(PaymentHistoryActivity.class,
                new Intent().putExtra("buildid", "b1").putExtra("phone", "13800000000")).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // The adapter is null until the records arrive, so it is checked for null before counting.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        await(() -> lv.getChildCount() == 2); // both rows are laid out on the screen
        // Row 0 must be the newest payment, which is the ordering the test name requires.
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("微信支付", ((TextView) first.findViewById(R.id.pay_style)).getText().toString());
        assertEquals("￥120.5", ((TextView) first.findViewById(R.id.money_number)).getText().toString());
        assertEquals("2026-10-15 10:20:00", ((TextView) first.findViewById(R.id.pay_date)).getText().toString());
    }
}
