package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.activity.MallActivityTest;
import com.talvifen.model.RoadAccess;
import com.talvifen.model.SendTypeRules;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.owner.ui.me.MyCouponsActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class ConfirmOrderActivityTest extends AppTest {
    /** The address row: the address picker hands back this address. */
    static void chooseAddress(ConfirmOrderActivity a, String fullAddress) {
        // the user's default address loads first (arriving after the choice, it would replace it)
        await(() -> ((TextView) a.findViewById(R.id.address_tv)).length() > 0);
        a.findViewById(R.id.link_layout).performClick();
        RoadAccess road = new RoadAccess();
        road.setContactName("张三");
        road.setContactTel("13800000001");
        road.setFullAddress(fullAddress);
        road.setCityId("c1");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("RoadAccess", road));
    }

    /** The seller block's delivery row: the delivery picker hands back 到店自提; then the payment mode. */
    static void pickUpAndPay(ConfirmOrderActivity a, View seller, String payMode) {
        deliverAndPay(a, seller, "0", payMode);
    }

    /** The delivery picker hands back a rule of that fee (到店自提 when "0"); then the payment mode. */
    static void deliverAndPay(ConfirmOrderActivity a, View seller, String fee, String payMode) {
        SendTypeRules rule = new SendTypeRules();
        rule.setRuleId("r0");
        rule.setDesc("0".equals(fee) ? "到店自提" : "送货上门");
        rule.setType("0");
        rule.setSendMoney(fee);
        seller.findViewById(R.id.payment_layout).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 30, new Intent().putExtra("rules", rule)
                .putExtra("sellerName", ((TextView) seller.findViewById(R.id.sellName)).getText().toString()));
        seller.findViewById(R.id.payment_mode_layout).performClick();
        clickSheet(payMode);
    }

    /** Clicks the text of the latest dialog (an action sheet's item). */
    static void clickSheet(String text) {
        com.talvifen.owner.ui.property.Ui.sheet(text);
    }

    /**
     * The cart's two sellers checked out online to the default address: a ￥2 cash coupon on one seller's ￥16.8
     * of goods, delivered for ￥3.5 (￥18.30: the coupon comes off once); one unpaid order per seller, then the payment
     * screen; the goods leave the cart; 我的订单 lists both; the coupon is gone from 我的优惠券.
     */
    @Test
    public void oneOrderPerSellerThenPayment() {
        ShoppingCartActivityTest.loggedInWithCart();
        Store.table("cart").add(Store.row("userId", "u1", "projectId", "p2", "goodsId", "g1", "goodsNum", 1, "goodsModel", "10斤装"));
        Store.first("goods", "goodsId", "g1").put("salePrice", 8.4); // two of them
        Store.first("coupons", "cpId", "cp1").put("preferentialPrice", "2");
        ContentValues user = new ContentValues();
        user.put("conPhone", "13800000001");
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.USER_URI, user);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShoppingCartActivityTest.open(cart);
        cart.findViewById(R.id.choose_all_layout).performClick();
        cart.findViewById(R.id.accountBtn).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());

        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
        await(() -> "阳光花园 1栋 101".equals(((TextView) a.findViewById(R.id.address_tv)).getText().toString()));
        LinearLayout sellers = a.findViewById(R.id.listView);
        assertEquals(2, sellers.getChildCount());
        View first = sellers.getChildAt(0);
        assertEquals("鲜果园", ((TextView) first.findViewById(R.id.sellName)).getText().toString());
        deliverAndPay(a, first, "3.5", "在线支付");
        pickUpAndPay(a, sellers.getChildAt(1), "在线支付");
        TextView cpAmount = first.findViewById(R.id.cpAmount);
        await(() -> "1张优惠券可用".equals(cpAmount.getText().toString()));
        first.findViewById(R.id.coupons_layout).performClick();
        Intent coupons = shadowOf(a).getNextStartedActivity();
        GoodsCouponsActivity c = Robolectric.buildActivity(GoodsCouponsActivity.class, coupons).setup().get();
        ListView list = c.findViewById(R.id.coupons_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        c.onRightClicked(null);
        shadowOf(a).receiveResult(coupons, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        a.findViewById(R.id.buyBtn).performClick();
        await(() -> Store.table("orders").size() == 2);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(FastPaymentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("18.30", Store.where("orders", "sellerId", "s1").get(0).get("money"));
        assertEquals("待付款", Store.where("orders", "sellerId", "s2").get(0).get("stateText"));
        // the ordered goods left the cart; the other model stays
        assertEquals("10斤装", Store.where("cart", "userId", "u1").get(0).get("goodsModel"));
        Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        await(() -> "赶紧添加商品进购物车吧!".equals(MallActivityTest.toast()));
        // 我 → 我的订单: both orders
        ListView orders = ((PullToRefreshListView) MeTab.open(R.id.physical_order_layout).findViewById(R.id.listView)).getRefreshableView();
        await(() -> orders.getAdapter().getCount() == 2);
        // 我 → 我的优惠券: the coupon used is no longer offered
        MyCouponsActivity mine = MeTab.open(R.id.my_coupon_layout);
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        assertEquals(0, ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView().getAdapter().getCount());
    }
}
