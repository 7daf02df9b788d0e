/*
 * Robolectric test that HomeFrag, hosted in a plain FragmentActivity, fills its services grid from
 * the HOME_SERVICE_URI rows. One default service is stored. The grid is then expected to hold 8
 * cells with that service first. The first cell must open the detail with the service's id, and
 * the second must open MoreServiceActivity.
 */
package com.talvifen.owner.ui.homepage;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.provider.OProvider;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Older home page, not hosted by MainActivity: the services grid comes from the community's stored services. */
public class HomeFragTest extends AppTest {
    @Test
    public void servicesGridFromStoredServicesOpensDetailAndMore() {
        ContentValues v = new ContentValues(); // as CommunityActivity stores a community's services
        v.put("service_id", "s1");
        v.put("service_code", "shoujiweixiu");
        v.put("service_name", "手机维修");
        // is_default 1 puts the service on this grid, while MoreServiceActivityTest shows a row
        // with 0 going to the more-services list instead.
        v.put("is_default", 1);
        // Clearing the table first leaves this as the only stored service.
        RuntimeEnvironment.getApplication().getContentResolver().delete(OProvider.HOME_SERVICE_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.HOME_SERVICE_URI, v);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFrag()).commit();
        // executePendingTransactions runs the commit right away, so the fragment's views exist for
        // findViewById below.
        host.getSupportFragmentManager().executePendingTransactions();
        GridView grid = host.findViewById(R.id.topGridview);
        // The grid has 8 cells although only one service is stored, so the other cells are filled
        // by the fragment; cell 1 is the more-services entry.
        await(() -> grid.getAdapter().getCount() == 8);
        // The adapter builds cell 0's view directly, so the check does not depend on the grid's
        // layout.
        assertEquals("手机维修", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_text)).getText().toString());
        // A click at position 0 with no view and id 0. The stored service's id is expected in the
        // "service" extra.
        grid.performItemClick(null, 0, 0);
        assertEquals("s1", shadowOf(host).getNextStartedActivity().getStringExtra("service"));
        grid.performItemClick(null, 1, 1);
        assertEquals(MoreServiceActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
