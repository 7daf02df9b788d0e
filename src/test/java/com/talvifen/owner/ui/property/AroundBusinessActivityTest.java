/*
 * Walks the nearby-business screens. It covers the list for a Service passed as an extra, a row's
 * call button, the detail screen reached by clicking the row, the map opened from the address row
 * and the review list opened from the comment row. Each next screen is built from the intent the
 * previous one started, captured with shadowOf(...).getNextStartedActivity. A second test opens
 * the detail of a business without coordinates and expects a toast instead of the map.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.model.Service;
import com.talvifen.owner.ui.BaiduMapActivity;
import com.talvifen.owner.ui.neighborhood.CommentListActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AroundBusinessActivityTest extends AppTest {
    /** The businesses of one service; a row's Call dials; its detail, map stand-in and reviews. */
    @Test
    public void businessesOfAServiceAndOnesDetail() {
        PublicFunction.setPrefString("default_project_id", "101");
        // Only id and name are set. The list for service s1 is expected to hold exactly one
        // business.
        Service s = new Service();
        s.setId("s1");
        s.setName("便利店");
        Activity a = Robolectric.buildActivity(AroundBusinessActivity.class, new Intent().putExtra("service", s)).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // The adapter is null until the first load sets it, so it is checked for null before
        // counting.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        await(() -> lv.getChildCount() == 1); // the row is laid out on the screen
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("阳光便利店", Ui.text(row, R.id.name));
        assertEquals("￥25/人", Ui.text(row, R.id.perConsumption));
        row.findViewById(R.id.btnCall).performClick();
        // The call button starts an activity whose data is a tel: URI built from the business's
        // phone.
        assertEquals("tel:020-22220001", shadowOf(a).getNextStartedActivity().getDataString());

        // performItemClick at position 0 fires the list's item listener, and the detail screen is
        // built from the intent it started.
        lv.performItemClick(row, 0, 0);
        Activity d = Robolectric.buildActivity(AroundBusinessDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View root = d.getWindow().getDecorView();
        await(() -> Ui.text(root, R.id.name).equals("阳光便利店"));
        assertEquals("阳光花园南门", Ui.text(root, R.id.address));
        d.findViewById(R.id.addressLayout).performClick();
        Activity map = Robolectric.buildActivity(BaiduMapActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // contains only requires that the longitude appears somewhere in the coordinate text,
        // whatever its surrounding format.
        assertTrue(Ui.text(map.getWindow().getDecorView(), R.id.map_coordinates).contains("113.32"));
        d.findViewById(R.id.commentLayout).performClick();
        Intent comments = shadowOf(d).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The business id reaches the review list as extra_prefix, the same extra
        // CommentListActivityTest passes.
        assertEquals("m1", comments.getStringExtra("extra_prefix"));
    }

    /** A business without coordinates: the address row says so instead of opening the map. */
    @Test
    public void noCoordinatesNoMap() {
        PublicFunction.setPrefString("default_project_id", "101");
        // The detail screen is opened directly for business m2, which the test expects to have no
        // coordinates.
        Activity d = Robolectric.buildActivity(AroundBusinessDetailActivity.class,
                new Intent().putExtra("extra_prefix", "m2")).setup().get();
        await(() -> Ui.text(d.getWindow().getDecorView(), R.id.name).equals("家家乐洗衣"));
        d.findViewById(R.id.addressLayout).performClick();
        assertEquals("商家未设置经纬度", Ui.toast());
    }
}
