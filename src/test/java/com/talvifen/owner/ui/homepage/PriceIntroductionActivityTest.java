/*
 * Takes the price description stored for service s1 and passes it in the "priceDesc" extra to
 * PriceIntroductionActivity. The test checks the title and that the description is shown
 * unchanged, then taps the left header area and expects the screen to finish.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PriceIntroductionActivityTest extends AppTest {
    @Test
    public void showsTheServicePriceTextAndCloses() {
        // String.valueOf turns a missing value into the text "null" instead of throwing, so the
        // comparison further down still runs.
        String desc = String.valueOf(Store.first("home_services", "goodsId", "s1").get("priceDesc"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriceIntroductionActivity.class).putExtra("priceDesc", desc);
        ActivityController<PriceIntroductionActivity> c = Robolectric.buildActivity(PriceIntroductionActivity.class, intent).setup();
        PriceIntroductionActivity a = c.get();
        assertEquals("价格说明", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(desc, ((TextView) a.findViewById(R.id.desc)).getText().toString());
        a.findViewById(R.id.leftLayout).performClick();
        assertTrue(a.isFinishing());
    }
}
