/*
 * Drives 我的优惠券 through its add-by-code flow. typeCode opens the right-hand menu, picks the code
 * entry, fills the input dialog and confirms. One test adds a shop coupon and checks the preview
 * dialog, the list, the owner recorded in the back-end Store and the usage popup. The other checks
 * the refusal messages for an unknown code and for a gift pack used twice. Each step reads the
 * latest dialog, so the steps must run in this order.
 */
package com.talvifen.owner.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 我 → 我的优惠券; a coupon is added by typing its code and then listed. */
public class MyCouponsActivityTest extends AppTest {
    static void typeCode(MyCouponsActivity a, String code) {
        a.findViewById(R.id.rightLayout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's content view wraps one child, whose first child holds the entries. Index 1
        // inside it is the code entry, so any change to the sheet's layout breaks this path.
        ViewGroup items = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) items.getChildAt(0)).getChildAt(1).performClick(); // 输入编号添加
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(code);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aCouponAddedByItsCodeIsListed() {
        MyCouponsActivity a = MeTab.open(R.id.my_coupon_layout);
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
        typeCode(a, "SP2024001");
        // Right after typeCode the latest dialog is still the input dialog. Requiring coupon_name
        // and isShowing makes the wait last until the preview dialog is up.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.coupon_name) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog added = ShadowDialog.getLatestDialog();
        assertEquals("社区超市", ((TextView) added.findViewById(R.id.coupon_name)).getText().toString());
        assertEquals("现金券", ((TextView) added.findViewById(R.id.coupon_type)).getText().toString());
        added.findViewById(R.id.comfirm).performClick();
        // The count is 2 because the user already had a goods coupon, so the added one sits at
        // index 1.
        await(() -> l.getAdapter().getCount() == 2); // after the goods coupon the user had
        await(() -> l.getChildCount() > 1 && l.getChildAt(1).findViewById(R.id.my_coupon_name) != null); // the coupon is shown
        assertEquals("社区超市", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.my_coupon_name)).getText().toString());
        // The back-end row for the code now carries ownerId u1, which shows the coupon was stored
        // and not only displayed.
        assertEquals("u1", Store.first("coupons", "cpNo", "SP2024001").get("ownerId"));
        l.performItemClick(null, 1, 1); // where it can be used
        await(() -> {
            // topWindow from NewAppointmentActivityTest supplies the front window, where the usage
            // popup's text is found.
            TextView sp = com.talvifen.owner.ui.homepage.NewAppointmentActivityTest.topWindow().findViewById(R.id.my_coupon_popup_sp);
            return sp != null && "商品栏目：生鲜".equals(sp.getText().toString());
        });
    }

    @Test
    public void aWrongCodeIsRefusedAndAGiftPackIsRedeemed() {
        MyCouponsActivity a = MeTab.open(R.id.my_coupon_layout);
        typeCode(a, "NOPE-1");
        await(() -> "优惠券不存在或者已被使用".equals(LoginActivityTest.toast()));
        // Redeeming the pack code assigns a coupon with a different number, FW2024001, which is
        // checked below.
        typeCode(a, "GIFT@2024");
        await(() -> "礼包兑换成功".equals(LoginActivityTest.toast()));
        assertEquals("u1", Store.first("coupons", "cpNo", "FW2024001").get("ownerId"));
        // The same pack code a second time gets the pack refusal rather than the coupon one, so a
        // pack redeems only once.
        typeCode(a, "GIFT@2024");
        await(() -> "礼包不存在或者已被使用".equals(LoginActivityTest.toast()));
    }
}
