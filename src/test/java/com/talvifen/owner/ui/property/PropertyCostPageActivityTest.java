/*
 * Covers PropertyCostPageActivity. Reached from the bill's pay button, it shows the unpaid total,
 * lets the user pick a fee item from a sheet and enter an amount. It then starts
 * FastPaymentActivity with come_from 2 and the chosen item. Paying there leaves the state unpaid,
 * the result cancelled and the payment table unchanged. The second test shows that an empty or "."
 * amount is refused with a toast and starts nothing.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.PropertyAccount;
import com.talvifen.owner.ui.homepage.FastPaymentActivity;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

public class PropertyCostPageActivityTest extends AppTest {
    /** From the bill's pay button: pick a fee item, an amount, pay; the billing stand-in leaves it unpaid. */
    @Test
    public void payFeesStaysUnpaid() {
        Ui.login();
        Activity bill = Robolectric.buildActivity(PropertyAccountActivity.class).setup().get();
        ListView lv = bill.findViewById(R.id.account_view);
        // The pay button's intent carries the bill's values, so both the month rows and the unpaid
        // total must be loaded before clicking it.
        await(() -> lv.getAdapter().getCount() == 3 && Ui.text(bill.getWindow().getDecorView(), R.id.not_pay).equals("￥235.7"));
        bill.findViewById(R.id.pay_button).performClick();
        Intent in = shadowOf(bill).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(PropertyCostPageActivity.class, in).setup().get();
        assertEquals("￥235.7", Ui.text(a.getWindow().getDecorView(), R.id.unpaid_cost_number));
        // The payment table's size is recorded now, so the last assertion can prove that no
        // payment record was added.
        int payments = Store.table("payment").size();

        // The click is repeated inside await because the fee items load asynchronously. The latest
        // dialog lists the chosen item only once they have arrived.
        await(() -> {
            a.findViewById(R.id.tv_cost_info).performClick();
            return Ui.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "停车费") != null;
        });
        Ui.sheet("停车费");
        assertEquals("停车费", Ui.text(a.getWindow().getDecorView(), R.id.tv_cost_info));
        ((EditText) a.findViewById(R.id.pay_number)).setText("100");
        a.findViewById(R.id.confirm_button).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(FastPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("come_from", 0));
        // The chosen fee item's id, f2, travels inside the PropertyAccount passed as extra_prefix.
        assertEquals("f2", ((PropertyAccount) pay.getSerializableExtra("extra_prefix")).getFiId());

        Activity f = Robolectric.buildActivity(FastPaymentActivity.class, pay).setup().get();
        f.findViewById(R.id.pay_button).performClick();
        assertEquals("未支付", ((TextView) f.findViewById(R.id.pay_state)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
        assertEquals(payments, Store.table("payment").size());
    }

    @Test
    public void anEmptyAmountIsRefused() {
        PropertyAccount pa = new PropertyAccount();
        pa.setBuildingId("b1");
        pa.setProjectId("101");
        // Built directly with an accountobj carrying only the building and project, skipping the
        // bill screen.
        Activity a = Robolectric.buildActivity(PropertyCostPageActivity.class, new Intent().putExtra("accountobj", pa)).setup().get();
        a.findViewById(R.id.confirm_button).performClick();
        assertEquals("支付金额不能为空或者为零", Ui.toast());
        ((TextView) a.findViewById(R.id.pay_number)).setText(".");
        a.findViewById(R.id.confirm_button).performClick();
        assertEquals("支付金额不能为空或者为零", Ui.toast());
        // No started activity means neither refused click reached the payment screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
