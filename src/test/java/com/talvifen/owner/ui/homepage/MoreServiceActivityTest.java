/*
 * Robolectric test that MoreServiceActivity lists only the community's non-default services from
 * HOME_SERVICE_URI. A tap on a service must open ServiceDetailActivity with that service's id. Two
 * rows are stored, s1 with is_default 1 and s2 with 0, so only s2 may appear.
 */
package com.talvifen.owner.ui.homepage;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;

import com.talvifen.AppTest;
import com.talvifen.provider.OProvider;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "more services" lists the community's non-default services; a tap opens the service. */
public class MoreServiceActivityTest extends AppTest {
    @Test
    public void listsOtherServicesAndOpensOne() {
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.delete(OProvider.HOME_SERVICE_URI, null, null);
        // Each array holds id, code, name and is_default as text; Integer.valueOf turns the last
        // value into the integer column value.
        for (String[] s : new String[][] {{"s1", "shoujiweixiu", "手机维修", "1"}, {"s2", "kaisuoxiusuo", "开锁修锁", "0"}}) {
            ContentValues v = new ContentValues(); // as CommunityActivity stores a community's services
            v.put("service_id", s[0]);
            v.put("service_code", s[1]);
            v.put("service_name", s[2]);
            v.put("is_default", Integer.valueOf(s[3]));
            cr.insert(OProvider.HOME_SERVICE_URI, v);
        }
        MoreServiceActivity a = Robolectric.buildActivity(MoreServiceActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        // Two rows give one cell: s1 is a default service and is left out, which leaves s2.
        await(() -> grid.getAdapter().getCount() == 1);
        await(() -> grid.getChildCount() == 1); // the cell is laid out on the screen
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped cell passes s2 as the "service" extra.
        assertEquals("s2", detail.getStringExtra("service"));
    }
}
