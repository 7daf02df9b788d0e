/*
 * Checks paging in AroundChoiceActivity. Ten copies of business m2 are added to the backend store
 * under ids n0 to n9, and the first page shows ten businesses. Invoking PullToRefreshBase's
 * private startLoading by reflection then loads the next page, bringing the count to twelve.
 */
package com.talvifen.owner.ui.property;

import com.talvifen.AppTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import backend.Store;

public class AroundChoiceActivityTest extends AppTest {
    /** Paged list: pulling up asks for the next page, so page 2 adds the remaining businesses once. */
    @Test
    public void pullUpLoadsTheNextPage() throws Exception {
        PublicFunction.setPrefString("default_project_id", "101");
        for (int i = 0; i < 10; i++) {
            // Each copy starts from m2's row so it carries every field the list needs; only
            // businessId changes.
            Map<String, Object> b = new HashMap<>(Store.first("seller", "businessId", "m2"));
            b.put("businessId", "n" + i);
            Store.table("seller").add(b);
        }
        Activity a = Robolectric.buildActivity(AroundChoiceActivity.class).setup().get();
        PullToRefreshListView pull = a.findViewById(R.id.listview);
        ListView lv = pull.getRefreshableView();
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
        // startLoading is declared in PullToRefreshBase and not reachable from here, so reflection
        // with setAccessible triggers it in place of a pull-up gesture.
        Method load = PullToRefreshBase.class.getDeclaredMethod("startLoading");
        load.setAccessible(true);
        load.invoke(pull);
        // Twelve means the first ten plus the two remaining businesses added once by page 2.
        await(() -> lv.getAdapter().getCount() == 12);
    }
}
