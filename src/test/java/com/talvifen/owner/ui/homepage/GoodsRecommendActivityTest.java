package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsRecommendActivityTest extends AppTest {
    /** The shop home's floors ("F1 name"); a floor title opens that category's goods. */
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
    }
}
