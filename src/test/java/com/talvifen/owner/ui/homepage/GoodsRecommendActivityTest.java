package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class GoodsRecommendActivityTest extends AppTest {
    /** The shop home's floors ("F1 name"); a floor title opens that category's goods; a cart add keeps the list where it is. */
    @Test
    public void floorsOpenTheirCategory() {
        PublicFunction.setPrefString("default_project_id", "p1");
        GoodsRecommendActivity a = Robolectric.buildActivity(GoodsRecommendActivity.class).setup().get();
        ListView floors = a.findViewById(R.id.lv_category_recommends);
        await(() -> floors.getAdapter() != null && floors.getAdapter().getCount() > 1);
        shadowOf(floors).populateItems();
        TextView first = floors.getChildAt(1).findViewById(R.id.tv_first_category);
        assertEquals("F1 水果", first.getText().toString());
        first.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiminActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("category_id"));

        LinearLayout chips = a.findViewById(R.id.ll_category_first);
        floors.requestLayout(); // back to the screen's own height
        ShadowLooper.idleMainLooper();
        chips.getChildAt(2).performClick(); // the third category is chosen; a goods goes into the cart
        ShadowLooper.idleMainLooper();
        floors.getChildAt(0).findViewById(R.id.btn_cart).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(3, floors.getFirstVisiblePosition()); // still at that category
        assertTrue(floors.getChildAt(0).findViewById(R.id.btn_cart).isEnabled()); // and its cart button is back
    }
}
