/*
 * Opens SearchActivity with search type "0" and project "p1", and waits for the grid to show all 7
 * goods. It then searches for "苹果" and checks that only the one matching goods remains.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.talvifen.AppTest;
import com.talvifen.model.goodsBeans;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTest {
    /** A keyword search lists only the matching goods. */
    @Test
    public void keywordListsOnlyMatchingGoods() {
        PublicFunction.setPrefString("default_project_id", "p1");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("search_type", "0")).setup().get();
        GridView grid = a.findViewById(R.id.gv_recommendgoods_1);
        // The adapter may not be set until the first load finishes, so it is checked for null
        // before its rows are counted.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
        ((android.widget.EditText) a.findViewById(R.id.etSearch01)).setText("苹果");
        a.findViewById(R.id.tvSearch01).performClick();
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals("红富士苹果", ((goodsBeans) grid.getAdapter().getItem(0)).getGoodsName());
    }
}
