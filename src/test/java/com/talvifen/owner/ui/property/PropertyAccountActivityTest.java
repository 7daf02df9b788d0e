/*
 * Tests the property bill screen. For a logged-in user it shows the owner, the address, the unpaid
 * total, the prepaid balance and three monthly rows. The unpaid-only toggle reduces these to two
 * rows, and clicking a month starts PropertyAccountDetailActivity with that month. The second test
 * switches to a user id with no address and waits for a dialog that offers to add one.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PropertyAccountActivityTest extends AppTest {
    /** The certified address's bill: prepaid, unpaid, months (all / unpaid only); a month opens its items. */
    @Test
    public void billOfTheCertifiedAddress() {
        Ui.login();
        Intent in = Ui.more(R.id.property_bill_layout);
        Activity a = Robolectric.buildActivity(PropertyAccountActivity.class, in).setup().get();
        ListView lv = a.findViewById(R.id.account_view);
        await(() -> lv.getAdapter().getCount() == 3);
        View root = a.getWindow().getDecorView();
        assertEquals("张三", Ui.text(root, R.id.name));
        assertEquals("阳光花园 1栋 101", Ui.text(root, R.id.address));
        // The unpaid total arrives separately from the list, so it is awaited on its own.
        await(() -> Ui.text(root, R.id.not_pay).equals("￥235.7"));
        assertEquals("￥50.0", Ui.text(root, R.id.advance_cost));
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("12/2026", Ui.text(first, R.id.property_date));
        assertEquals("￥120.5", Ui.text(first, R.id.current_cost));
        View november = lv.getAdapter().getView(1, null, lv);
        assertEquals("￥235.7", Ui.text(november, R.id.current_cost));
        // 235.7 minus the 115.2 still unpaid leaves 120.5 paid, the paid sum the detail test
        // expects for the same month.
        assertEquals("￥115.2", Ui.text(november, R.id.unpaid_money)); // its water and power, not the paid fee

        a.findViewById(R.id.unpaid_account).performClick();
        await(() -> lv.getAdapter().getCount() == 2);
        // With the unpaid filter on, row 1 is the month passed on. The intent carries it in
        // year-month form, while the row shows month/year.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent month = shadowOf(a).getNextStartedActivity();
        assertEquals(PropertyAccountDetailActivity.class.getName(), month.getComponent().getClassName());
        assertEquals("2026-11", month.getStringExtra("date"));
    }

    /** Without any address a dialog sends the user to add one. */
    @Test
    public void noAddressAsksForOne() {
        Ui.login();
        // Setting userId to u9 after the login gives a user for whom no address is expected.
        PublicFunction.setPrefString("userId", "u9");
        Activity a = Robolectric.buildActivity(PropertyAccountActivity.class).setup().get();
        // The dialog must exist, be showing and contain the add-address string. A dialog found
        // before its content is in place would not pass.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.set_add_address)) != null);
    }
}
