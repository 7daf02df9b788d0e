/*
 * Checks the merchant search on the mall's merchants tab. An empty search is refused with a toast,
 * and a typed name starts MallListActivity with that text, where the test builds the activity.
 * That list screen searches again in place, and it refuses empty text with its own message. The
 * test uses MallActivityTest's helpers: openMall goes from the welcome screen to the mall, started
 * picks the next activity of a class, text finds a shown view by id and text, and toast reads the
 * latest toast.
 */
package com.talvifen.activity;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.talvifen.activity.MallActivityTest.openMall;
import static com.talvifen.activity.MallActivityTest.started;
import static com.talvifen.activity.MallActivityTest.text;
import static com.talvifen.activity.MallActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MallListActivityTest extends AppTest {

    /** A name typed on the merchants tab lists the merchants that match; the list searches again, refusing empty text. */
    @Test
    public void searchesMerchantsByName() {
        MallActivity mall = openMall();
        ((RadioButton) mall.findViewById(R.id.mall_tab_business)).performClick();
        // The tab's types come from the back-end, so the test waits for one before it uses the
        // tab's search bar.
        await(() -> text(mall, R.id.type_name, "超市便利") != null);
        mall.findViewById(R.id.ll_search).performClick();
        // The search field is still empty, so the tap is refused with this toast.
        assertEquals("请输入商家名称!", toast());
        ((TextView) mall.findViewById(R.id.etSearch)).setText("超市");
        mall.findViewById(R.id.ll_search).performClick();
        // The typed text reaches the list screen as the extra search_content.
        Intent i = started(mall, MallListActivity.class);
        assertEquals("超市", i.getStringExtra("search_content"));
        MallListActivity list = Robolectric.buildActivity(MallListActivity.class, i).setup().get();
        await(() -> text(list, R.id.mall_name, "百佳超市") != null);
        // The list holds only the merchants matching the typed name, so this one is absent.
        assertNull(text(list, R.id.mall_name, "邻里便利店"));

        ((TextView) list.findViewById(R.id.etSearch)).setText("");
        list.findViewById(R.id.ll_search).performClick();
        // This message has no exclamation mark, unlike the mall's, which shows the list screen has
        // its own check.
        assertEquals("请输入商家名称", toast());
        ((TextView) list.findViewById(R.id.etSearch)).setText("便利");
        list.findViewById(R.id.ll_search).performClick();
        await(() -> text(list, R.id.mall_name, "邻里便利店") != null);
        ((TextView) list.findViewById(R.id.etSearch)).setText("没有这家");
        list.findViewById(R.id.ll_search).performClick();
        // A search with no match ends in the app's no_data string as a toast, compared through
        // getString.
        await(() -> list.getString(R.string.no_data).equals(toast()));
    }
}
