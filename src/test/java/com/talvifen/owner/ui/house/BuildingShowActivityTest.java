/*
 * Opens the new-building list and filters it through one shared drop-down panel, first by category
 * and then by price. It clears one filter with all_layout and follows the remaining project into
 * its detail, whose phone number starts a call.
 */
package com.talvifen.owner.ui.house;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BuildingShowActivityTest extends AppTest {
    /** New buildings filtered by category and price; one's detail; the sales line is called. */
    @Test
    public void projectsFilteredAndOnesDetail() {
        Intent in = Ui.more(R.id.buildings_layout);
        Activity a = Robolectric.buildActivity(BuildingShowActivity.class, in).setup().get();
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        // Unfiltered, the list holds two projects.
        await(() -> lv.getAdapter().getCount() == 2);
        ListView panel = a.findViewById(R.id.contentListView);
        a.findViewById(R.id.price_layout).performClick();
        a.findViewById(R.id.category_layout).performClick(); // switches the open panel to the categories
        // The panel must be shown and hold its two categories before an item can be clicked.
        await(() -> panel.isShown() && panel.getAdapter().getCount() == 2);
        // performItemClick needs a row view, so getView builds one for position 1, the second
        // category.
        panel.performItemClick(panel.getAdapter().getView(1, null, panel), 1, 1);
        // That category keeps a single project, and the next line checks its name.
        await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("翠湖商业中心", Ui.text(lv.getAdapter().getView(0, null, lv), R.id.info_name));
        a.findViewById(R.id.price_layout).performClick();
        // The second price range combined with the category leaves no project.
        panel.performItemClick(panel.getAdapter().getView(1, null, panel), 1, 1);
        await(() -> lv.getAdapter().getCount() == 0);
        a.findViewById(R.id.all_layout).performClick();
        // all_layout brings the count back to one rather than two, so the category filter stays
        // applied.
        await(() -> lv.getAdapter().getCount() == 1);

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        // The detail intent carries p2, the id of the one remaining project.
        assertEquals("p2", detail.getStringExtra("projectId"));
        Activity d = Robolectric.buildActivity(BuildingShowDetailActivity.class, detail).setup().get();
        View root = d.getWindow().getDecorView();
        await(() -> Ui.text(root, R.id.buildingdetail_buildname).equals("翠湖商业中心"));
        assertEquals("翠湖地产", Ui.text(root, R.id.buildingdetail_developer));
        d.findViewById(R.id.phone_number).performClick();
        // The phone row starts an ACTION_CALL intent.
        assertEquals(Intent.ACTION_CALL, shadowOf(d).getNextStartedActivity().getAction());
    }
}
