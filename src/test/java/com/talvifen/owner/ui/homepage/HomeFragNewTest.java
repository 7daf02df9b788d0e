/*
 * Robolectric test of the older home page in MainWithoutTabActivity for project 101. It waits
 * until the banner ViewFlow has a selected view and checks that the title shows the stored
 * community name. It then taps the home-service and team-buy tiles and checks which activity each
 * one starts.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.owner.ui.MainWithoutTabActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The older home page shows the community, the banner and its entry tiles. */
public class HomeFragNewTest extends AppTest {
    @Test
    public void showsBannerAndTilesOpen() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("default_project_name", "阳光花园");
        MainWithoutTabActivity a = Robolectric.buildActivity(MainWithoutTabActivity.class).setup().get();
        // The null check covers polls made before the banner is found; a selected view appears
        // once the banner has items.
        await(() -> a.findViewById(R.id.viewflow) != null && ((ViewFlow) a.findViewById(R.id.viewflow)).getSelectedView() != null);
        assertEquals("阳光花园", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        a.findViewById(R.id.iv_daojiafuwu).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The non-null check comes first, so a tile that started nothing fails here and not with
        // an exception in getComponent.
        assertNotNull(next);
        assertEquals(BackHomeActivity.class.getName(), next.getComponent().getClassName());
        a.findViewById(R.id.iv_tuangou).performClick();
        // The previous intent was already taken, so this reads the one started by the team-buy
        // tile.
        assertEquals(TeamBuyingGoodsListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
