/*
 * Publishes one post for u1 in community 101 through the same POST the publish screen sends, then
 * opens 我的二手. It checks that the list holds the post and still holds it after an empty next page.
 * It also checks that the post opens SecondDetaiActivity with the stId the back-end Store gave it.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.homepage.SecondDetaiActivity;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getLatestToast;

/** 我 → 我的二手 lists only the user's own posts in the current community; a post opens its detail. */
public class MySecondHandActivityTest extends AppTest {
    @Test
    public void listsMyPostsAndOpensOne() throws Exception {
        Map<String, String> f = new HashMap<>(); // as PublicSecondHandActivity posts it
        f.put("projectId", "101");
        f.put("userId", "u1");
        f.put("title", "儿童自行车");
        f.put("price", "80");
        f.put("phone", "13800000001");
        // The reply stream is closed unread; the post is read back through the list instead.
        new ParseTool().getUrlDataOfPost("http://api.example/qpi/rest/secondhandTradingInfo/publishTrading", f, -1).close();
        MySecondHandActivity a = MeTab.open(R.id.my_secondhang_trade_layout);
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        await(() -> l.getAdapter().getCount() == 1);
        // startLoading is not public on PullToRefreshBase, so reflection with setAccessible
        // triggers the pull-up load a user would make.
        Method pullUp = PullToRefreshBase.class.getDeclaredMethod("startLoading");
        pullUp.setAccessible(true);
        pullUp.invoke(a.findViewById(R.id.listView)); // page 2 is empty: the post stays
        // An empty second page ends with the visitor_reason_get_fail toast. The count check after
        // it shows the earlier row was kept, not replaced.
        await(() -> getLatestToast() != null && a.getString(R.string.visitor_reason_get_fail).equals(Ui.toast()));
        assertEquals(1, l.getAdapter().getCount());
        // The title has no id, so it is reached by position: the row's second child, then that
        // child's first child.
        ViewGroup texts = (ViewGroup) ((ViewGroup) l.getAdapter().getView(0, null, l)).getChildAt(1);
        assertEquals("儿童自行车", ((TextView) texts.getChildAt(0)).getText().toString());
        l.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondDetaiActivity.class.getName(), detail.getComponent().getClassName());
        // The back-end assigns stId on publish, so the test looks it up by title instead of
        // writing it.
        assertEquals(Store.first("secondHand", "title", "儿童自行车").get("stId"), detail.getStringExtra("stId"));
    }
}
