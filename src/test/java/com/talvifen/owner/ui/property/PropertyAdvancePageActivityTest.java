/*
 * Submits a prepayment of 30 for building b1 and waits for the success toast. It then opens the
 * bill screen and expects the prepaid balance to read 80.0, which the bill test shows as 50.0
 * before, so the amount was credited to the building the bill reads.
 */
package com.talvifen.owner.ui.property;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivityTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PropertyAdvancePageActivityTest extends AppTest {
    /** A prepayment made for the bill's building is credited to it: the bill's prepaid balance grows. */
    @Test
    public void prepaymentIsCreditedToTheBuilding() {
        Ui.login();
        Activity a = Robolectric.buildActivity(PropertyAdvancePageActivity.class, new Intent().putExtra("buildid", "b1")).setup().get();
        ((EditText) a.findViewById(R.id.advance_number)).setText("30");
        a.findViewById(R.id.confirm_button).performClick();
        // The submission is asynchronous, so the bill is opened only after the success toast
        // appears.
        await(() -> a.getString(R.string.submit_success_text).equals(LoginActivityTest.toast()));
        Activity bill = Robolectric.buildActivity(PropertyAccountActivity.class, Ui.more(R.id.property_bill_layout)).setup().get();
        await(() -> "￥80.0".equals(Ui.text(bill.getWindow().getDecorView(), R.id.advance_cost)));
    }
}
