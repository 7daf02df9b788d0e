/*
 * Robolectric test of the housekeeper tab in MainActivity for project 101 and user u1. After the
 * tab is tapped, the manager card loads with a name and phone. The call button must then dial that
 * number. Three layouts must start the custom-service web page, BackHomeActivity and
 * MoreHouseKeepServiceActivity.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The housekeeper tab shows the community's manager; call and custom service open. */
public class HousekeeperFragTest extends AppTest {
    @Test
    public void showsManagerCardAndOpensEntries() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("userId", "u1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_housekeeper).performClick();
        // The tab's views may not exist until the tab is shown, so the poll checks for null before
        // reading the name.
        await(() -> a.findViewById(R.id.tv_name) != null && "王管家".equals(((TextView) a.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("02000000001", ((TextView) a.findViewById(R.id.tv_tel)).getText().toString());

        a.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in and needs no call
        // permission; its data is the tel: URI of the shown number.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02000000001", dial.getDataString());

        a.findViewById(R.id.dingzhifuwu_layout).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page address carries the manager id m1 as its mid parameter.
        assertEquals("http://owner-service.example/qpi/area_ProjectManager_showDetailsClientPage.do?mid=m1", page.getStringExtra("extra_prefix"));

        a.findViewById(R.id.daojia_fuwu_layout).performClick();
        // Each getNextStartedActivity removes the intent it returns, so each assertion sees only
        // the latest tap.
        assertEquals(BackHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.more_service_layout).performClick();
        assertEquals(MoreHouseKeepServiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
