/*
 * Tests the path from the housekeeper tab to home services. With community 101 stored, the main
 * screen switches tabs, and the services row starts BackHomeActivity, which is built from that
 * intent. The new screen must carry its title and list three entries. Tapping the second entry's
 * picture opens the service detail with that service's id.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Housekeeper tab → home services: the community's services are listed; a tap opens the service. */
public class BackHomeActivityTest extends AppTest {
    @Test
    public void listsServicesAndOpensOne() {
        PublicFunction.setPrefString("default_project_id", "101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_housekeeper).performClick();
        // Runs pending main-looper tasks so the tab's views exist before the services row is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.daojia_fuwu_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        BackHomeActivity a = Robolectric.buildActivity(BackHomeActivity.class, open).setup().get();
        assertEquals("便民服务", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        // The adapter sits on the ListView inside the pull-to-refresh widget.
        ListView list = ((com.talvifen.ui.customviews.refresh.PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 3);
        // getView builds the row for position 1, the second entry, without a layout pass.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("开锁换锁", ((TextView) row.findViewById(R.id.service_text)).getText().toString());
        // The tap goes to the picture inside the row, not to the row itself.
        row.findViewById(R.id.service_picture).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the service id s2 under the "service" extra.
        assertEquals("s2", detail.getStringExtra("service"));
    }
}
