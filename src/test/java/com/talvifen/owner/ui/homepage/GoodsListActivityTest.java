package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.talvifen.AppTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshGridView;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsListActivityTest extends AppTest {
    /** A keyword search of the goods grid; tapping a cell opens its detail; a search without matches shows none. */
    @Test
    public void keywordSearchThenDetail() {
        PublicFunction.setPrefString("default_project_id", "p1");
        GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gridView)).getRefreshableView();
        ((EditText) a.findViewById(R.id.etSearch)).setText("香蕉");
        a.findViewById(R.id.tvSearch).performClick();
        await(() -> grid.getAdapter().getCount() == 1);
        shadowOf(grid).performItemClick(0);
        assertEquals("g2", shadowOf(a).getNextStartedActivity().getStringExtra("extra_prefix"));

        ((EditText) a.findViewById(R.id.etSearch)).setText("无此商品"); // a search that finds nothing empties the grid
        a.findViewById(R.id.tvSearch).performClick();
        await(() -> grid.getAdapter().getCount() == 0);
    }
}
