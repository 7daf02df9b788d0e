/*
 * Opens the bill detail for building b1 and one month. A month with bills lists three items and
 * shows the month's total and paid sum; a month without bills shows the no_data toast.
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

public class PropertyAccountDetailActivityTest extends AppTest {
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aMonthsItemsAndTotals() {
        Activity a = Robolectric.buildActivity(PropertyAccountDetailActivity.class,
                new Intent().putExtra("buildingid", "b1").putExtra("date", "2026-11")).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // The items load asynchronously, so the test waits for all three rows.
        await(() -> lv.getAdapter().getCount() == 3);
        assertEquals("水费", text(lv.getAdapter().getView(1, null, lv), R.id.cost_type));
        assertEquals("￥235.7", text(a.getWindow().getDecorView(), R.id.money_sum));
        // 120.5 paid out of 235.7 leaves the 115.2 that the bill screen reports as unpaid for that
        // month.
        assertEquals("￥120.5", text(a.getWindow().getDecorView(), R.id.paid_money_sum));
    }

    @Test
    public void aMonthWithoutBillsSaysSo() {
        Activity a = Robolectric.buildActivity(PropertyAccountDetailActivity.class,
                new Intent().putExtra("buildingid", "b1").putExtra("date", "2025-01")).setup().get();
        // The empty result arrives asynchronously, so the test waits until some toast has been
        // shown before comparing its text.
        await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(R.string.no_data), QuestingContentListActivityTest.toast());
    }
}
