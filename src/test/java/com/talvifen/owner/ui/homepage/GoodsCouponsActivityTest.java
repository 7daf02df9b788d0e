/*
 * Robolectric tests of GoodsCouponsActivity in mode 2 for a goods id. With a matching coupon, the
 * activity must list it and return the chosen coupon. Without one, it must return a message extra
 * instead. open() stores the user id preference before building the activity, and the tests poll
 * with await because the coupons arrive after setup.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.MyCoupon;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsCouponsActivityTest extends AppTest {
    /**
     * The user id preference is written before buildActivity so that it is already set while the
     * activity starts.
     */
    private GoodsCouponsActivity open(String goodsIds) {
        PublicFunction.setPrefString("userId", "u1");
        return Robolectric.buildActivity(GoodsCouponsActivity.class,
                new Intent().putExtra("Mode", 2).putExtra("goodsIds", goodsIds)).setup().get();
    }

    @Test
    public void teamBuyCouponIsListedAndChosen() {
        GoodsCouponsActivity a = open("tg1");
        ListView list = a.findViewById(R.id.coupons_listview);
        // The adapter must first hold the one coupon and the list must then lay out its row;
        // populateItems makes getChildAt(0) return that row.
        await(() -> list.getAdapter().getCount() == 1);
        await(() -> list.getChildCount() == 1); // the coupon is shown
        shadowOf(list).populateItems();
        assertEquals("¥100", ((TextView) list.getChildAt(0).findViewById(R.id.coupon_name)).getText().toString());

        shadowOf(list).performItemClick(0);
        // Calls the right-button handler directly with no view. The chosen coupon cp2 is then
        // expected back with result code 60.
        a.onRightClicked(null);
        assertEquals(60, shadowOf(a).getResultCode());
        assertEquals("cp2", ((MyCoupon) shadowOf(a).getResultIntent().getSerializableExtra("coupon")).getCpId());
    }

    @Test
    public void goodsWithoutCouponsSaySo() {
        GoodsCouponsActivity a = open("tg3");
        // This case has no list to wait on: the activity reports the missing coupons through its
        // result intent, so the test waits for that intent.
        await(() -> shadowOf(a).getResultIntent() != null);
        assertEquals("该服务没有支持的优惠券", shadowOf(a).getResultIntent().getStringExtra("IsHaveTickets"));
    }
}
