/*
 * Tests the shop list for team-buy goods tg1 in two hosts. As an activity opened from the goods
 * detail, its rows show shop names, and a row's phone button starts a dial intent. As a fragment
 * page in a bare FragmentActivity, a pull-up past the last page must leave the count at two. The
 * pull-up is triggered by calling the refresh widget's non-public startLoading through reflection.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

public class AllMarketActivityTest extends AppTest {
    /** The detail's "available shops" row lists the goods' shops; a row's button dials it. */
    @Test
    public void listsShopsAndDials() {
        TeamBuyingGoodDetailActivity d = Robolectric.buildActivity(TeamBuyingGoodDetailActivity.class,
                new Intent().putExtra("goodsId", "tg1")).setup().get();
        d.findViewById(R.id.availablebusiness).performClick();
        // The list activity is built from the intent the detail started, so it gets whatever
        // extras the detail passed.
        AllMarketActivity a = Robolectric.buildActivity(AllMarketActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // The adapter sits on the ListView inside the pull-to-refresh widget.
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_category)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("老街火锅(中山路店)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.phone).performClick();
        // The dial intent's data is a tel: URI with the shop's number.
        assertEquals("tel:02000000001", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    /** The same shops as a pager page: a pull-up past the last page lists no shop twice. */
    @Test
    public void pagerPagePullUpRepeatsNoShop() throws Exception {
        // The page is given the goods id through this preference.
        PublicFunction.setPrefString("user_goods_id", "tg1");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        TeamMarketFragment page = new TeamMarketFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Runs the commit now so that getView returns the page's views.
        host.getSupportFragmentManager().executePendingTransactions();
        // Marks the page visible, as a pager does when the page is selected.
        page.setUserVisibleHint(true);
        PullToRefreshListView pull = page.getView().findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        await(() -> list.getAdapter().getCount() == 2);
        // startLoading is declared on PullToRefreshBase, so it is looked up there and made
        // accessible.
        Method pullUp = PullToRefreshBase.class.getDeclaredMethod("startLoading");
        pullUp.setAccessible(true);
        pullUp.invoke(pull);
        // Lets the load started by the pull-up finish before counting.
        finishBackgroundWork();
        // Still two rows: the extra page added no shop a second time.
        assertEquals(2, list.getAdapter().getCount());
    }
}
