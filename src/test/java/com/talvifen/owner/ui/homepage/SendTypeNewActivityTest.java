/*
 * Checks the delivery-rule picker in two cases. For a seller with rules, the screen lists them and
 * returns the tapped rule as its activity result. For a seller without rules, it only shows a
 * toast. The toast helper reads the message from the app's custom toast layout.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.SendTypeRules;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SendTypeNewActivityTest extends AppTest {
    @Test
    public void listsTheSellersRulesAndReturnsTheChosenOne() {
        SendTypeNewActivity a = Robolectric.buildActivity(SendTypeNewActivity.class,
                new Intent().putExtra("sellerId", "s1").putExtra("name", "鲜果园")).setup().get();
        ListView list = a.findViewById(R.id.sendtypes);
        // The adapter count and the child count are awaited separately, because the adapter can
        // hold two rules before the list has laid out two row views.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        await(() -> list.getChildCount() == 2); // both rules are shown
        shadowOf(list).populateItems();
        assertEquals("送货上门", ((TextView) list.getChildAt(0).findViewById(R.id.sendtype_tv)).getText().toString());
        assertEquals("￥5", ((TextView) list.getChildAt(0).findViewById(R.id.sendtype_price)).getText().toString());

        // Tapping the second row's layout ends the screen with result code 30. The chosen
        // SendTypeRules is returned under the key rules, and here it is rule r2.
        list.getChildAt(1).findViewById(R.id.sendtype_layout).performClick();
        assertEquals(30, shadowOf(a).getResultCode());
        assertEquals("r2", ((SendTypeRules) shadowOf(a).getResultIntent().getSerializableExtra("rules")).getRuleId());
    }

    @Test
    public void sellerWithoutRulesIsTold() {
        // The seller id none yields no delivery rules. No list is checked; the test only waits for
        // the toast.
        Robolectric.buildActivity(SendTypeNewActivity.class, new Intent().putExtra("sellerId", "none")).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前商品暂无可用快递", toast());
    }

    /** The text of the app's custom-view toast. */
    private static String toast() {
        // The toast carries a custom view, so its text comes from toast_text rather than the toast
        // itself. If no toast has been shown yet, getLatestToast is null and this throws, so
        // callers await a toast first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
