/*
 * Opens AdverDetailsActivity for advert "2", with its claimed count taken from the coupon table at
 * open time. The test then checks the claim button against that table. A claim records the user's
 * coupon, shows a toast and finishes the page. A page opened before that claim gets no coupon and
 * no toast, and an advert that already has a coupon opens with its button disabled.
 */
package com.sytenix.jade.helper;

import android.content.Intent;
import android.widget.Button;

import com.sytenix.jade.JadeTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class AdverDetailsActivityTest extends JadeTest {
    private AdverDetailsActivity open() {
        // Each open takes a fresh snapshot, because advert() counts the coupon rows as they are at
        // this moment.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdverDetailsActivity.class).putExtra("adver", advert("2"));
        return Robolectric.buildActivity(AdverDetailsActivity.class, i).setup().get();
    }

    @Test
    public void couponIsClaimedOnceThenRefusedWhenNoneLeft() {
        register("u1", HOUSE);
        AdverDetailsActivity first = open();
        // This page still counts zero claimed, so its button stays enabled; any refusal must come
        // from the back end.
        AdverDetailsActivity second = open(); // opened before the only coupon went
        Button claim = first.findViewById(R.id.btn_floatbutton_adverdetails);
        assertEquals("领取优惠券", claim.getText().toString());
        claim.performClick();
        await(first::isFinishing);
        assertEquals("领取优惠劵成功,请到我的优惠劵查看！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.table("jade_coupons").size());
        assertEquals("u1", Store.table("jade_coupons").get(0).get("userId"));

        ShadowToast.reset();
        second.findViewById(R.id.btn_floatbutton_adverdetails).performClick();
        // settle waits for the request and its handled answer, so the missing toast and the
        // unfinished page below are final.
        settle();
        assertFalse(second.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.table("jade_coupons").size());
    }

    @Test
    public void soldOutCouponCannotBeClaimed() {
        // One claimed row is enough to sell out advert "2" before the page opens.
        Store.table("jade_coupons").add(Store.row("adverid", "2", "userId", "u0"));
        Button claim = open().findViewById(R.id.btn_floatbutton_adverdetails);
        assertFalse(claim.isEnabled());
        assertEquals("已领光", claim.getText().toString());
    }
}
