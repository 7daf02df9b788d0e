package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AllMarketActivityTest extends AppTest {
    /** The detail's "available shops" row lists the goods' shops; a row's button dials it. */
    @Test
    public void listsShopsAndDials() {
        TeamBuyingGoodDetailActivity d = Robolectric.buildActivity(TeamBuyingGoodDetailActivity.class,
                new Intent().putExtra("goodsId", "tg1")).setup().get();
        d.findViewById(R.id.availablebusiness).performClick();
        AllMarketActivity a = Robolectric.buildActivity(AllMarketActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_category)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("老街火锅(中山路店)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.phone).performClick();
        assertEquals("tel:02000000001", shadowOf(a).getNextStartedActivity().getData().toString());
    }
}
