/*
 * Seeds two favourites through the same GET the favourite button sends and opens 我的收藏 through
 * MeTab. It then checks that each tab lists one item whose click starts the matching detail screen
 * with the goods id. The goods tab is checked first, then the team-buy tab after its button is
 * clicked. Both tabs reuse the same ListView.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.TeamBuyingGoodDetailActivity;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 我 → 我的收藏 lists what was favoured on the goods and team-buy pages, by tab. */
public class MyCollectionActivityTest extends AppTest {
    static void favour(String goodsId) throws Exception {
        // The reply stream is closed unread, because only the request's effect on the back-end
        // matters here.
        new ParseTool().getUrlDataOfGet("http://owner-service.example/qpi/rest/goodsModuleInfo/saveOrDelFavorites?userId=u1&goodsId="
                + goodsId + "&type=1", false).close();
    }

    static String text(ListView l, int id) {
        // Builds row 0 through MeTab.row, so the row view stays referenced while its image loads.
        return ((TextView) MeTab.row(l, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void listsFavouredGoodsAndTeamBuysAndOpensThem() throws Exception {
        favour("g1");
        favour("tg1");
        MyCollectionActivity a = MeTab.open(R.id.my_favorites_layout);
        ListView l = a.findViewById(R.id.listview);
        // The count is 1 rather than 2: with g1 and tg1 both favoured, only g1 shows on the goods
        // tab, and tg1 appears under the team-buy tab below.
        await(() -> l.getAdapter().getCount() == 1);
        await(() -> l.getChildCount() == 1); // the row is shown under the tabs
        assertEquals("红富士苹果", text(l, R.id.good_name));
        assertEquals("12.5", text(l, R.id.good_price));
        l.performItemClick(null, 0, 0);
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The goods detail receives its id under "extra_prefix", while the team-buy detail below
        // takes it under "goodsId".
        assertEquals("g1", goods.getStringExtra("extra_prefix"));

        a.findViewById(R.id.type_teambuying_btn).performClick();
        // Both tabs show one row, so the count alone cannot tell that the list has reloaded; the
        // wait also checks the name.
        await(() -> l.getAdapter().getCount() == 1 && "双人火锅套餐".equals(text(l, R.id.good_name)));
        l.performItemClick(null, 0, 0);
        Intent team = shadowOf(a).getNextStartedActivity();
        assertEquals(TeamBuyingGoodDetailActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("tg1", team.getStringExtra("goodsId"));
    }
}
