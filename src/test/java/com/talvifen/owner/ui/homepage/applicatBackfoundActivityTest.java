/*
 * Opens the refund detail for order o9 and goods tg1 and waits for its reason to load. It then
 * follows the history link into the history screen and checks the wording of its second entry.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class applicatBackfoundActivityTest extends AppTest {
    /** A team-buy refund's detail, then its processing history. */
    @Test
    public void refundDetailAndHistory() {
        applicatBackfoundActivity a = Robolectric.buildActivity(applicatBackfoundActivity.class,
                new Intent().putExtra("orderId", "o9").putExtra("goodsId", "tg1")).setup().get();
        TextView reason = a.findViewById(R.id.aftersale_reason_detail);
        // The reason text appears only after the asynchronous load, so it is the ready signal
        // before the history link is tapped.
        await(() -> "计划有变".equals(reason.getText().toString()));
        a.findViewById(R.id.history_detail).performClick();
        detailHistory h = Robolectric.buildActivity(detailHistory.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The pull-to-refresh view wraps the real ListView, which getRefreshableView returns.
        ListView list = ((PullToRefreshListView) h.findViewById(R.id.historylistView)).getRefreshableView();
        // The history holds two entries, and the await covers the adapter being set as well as
        // filled.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        // Index 1 is the second entry, which carries the refund wording.
        assertEquals("退款将原路返回", ((TextView) list.getChildAt(1).findViewById(R.id.applywords)).getText().toString());
    }
}
