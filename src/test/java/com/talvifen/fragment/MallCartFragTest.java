/*
 * Checks the mall's cart tab against rows written straight into the back-end's cart table for user
 * u1 in community 101. Each test seeds its rows with inCart before calling openCart, which logs
 * in, opens the mall and switches to the cart tab. The tests then act on the rows and check three
 * things: the selected total and the badge shown by the tab, and the counts read back from the
 * back-end with num. touch sends a real down and up pair through the window, for views that the
 * tests press as a finger would. The seeded prices give the expected numbers: mg1 costs 6.5 and
 * mg3 costs 12.90, from two sellers.
 */
package com.talvifen.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.activity.MallActivity;
import com.talvifen.model.Goods;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.homepage.ConfirmOrderActivity;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.Store;

import static com.talvifen.activity.MallActivityTest.login;
import static com.talvifen.activity.MallActivityTest.openMall;
import static com.talvifen.activity.MallActivityTest.row;
import static com.talvifen.activity.MallActivityTest.started;
import static com.talvifen.activity.MallActivityTest.tap;
import static com.talvifen.activity.MallActivityTest.text;
import static com.talvifen.activity.MallActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MallCartFragTest extends AppTest {

    /**
     * The row goes into the back-end's cart directly; projectId 101 matches the community that
     * openMall chooses.
     */
    private static void inCart(String goodsId, int n, String model) {
        Store.table("cart").add(Store.row("userId", "u1", "projectId", "101", "goodsId", goodsId, "goodsNum", n, "goodsModel", model));
    }

    /**
     * Logging in before the mall opens makes the cart tab load u1's cart instead of asking the
     * user to log in.
     */
    private static MallActivity openCart() {
        login();
        MallActivity mall = openMall();
        ((RadioButton) mall.findViewById(R.id.mall_tab_cart)).performClick();
        // The "you may like" strip exists once the cart tab's view has been made.
        await(() -> mall.findViewById(R.id.car_horizon) != null);
        return mall;
    }

    /** A finger's tap on the middle of the view, handed to its window as the screen would. */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The window location plus half the size gives the view's centre; for example, a 40×20
        // view at (100, 300) is touched at (120, 310).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events are dispatched from the root, so the view tree routes them to whichever view
        // lies under the point.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 100 ms after the down, at the same point, which is a short tap rather
        // than a long press or a drag.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> true);
    }

    private static int num(String goodsId) {
        Map<String, Object> r = Store.first("cart", "goodsId", goodsId);
        // A goods with no row left counts as 0, which is how a deleted goods shows up.
        return r == null ? 0 : ((Number) r.get("goodsNum")).intValue();
    }

    /** The cart by seller; selecting totals it; "+" raises the count (badge too); edit mode deletes the selected goods. */
    @Test
    public void listsSelectsCountsAndDeletes() {
        inCart("mg1", 2, "100g");
        // The two goods come from two sellers, with 2 + 1 = 3 pieces in all.
        inCart("mg3", 1, "1kg");
        MallActivity mall = openCart();
        View chips = row(mall, R.id.type, "原味薯片");
        await(() -> text(mall, R.id.shopcar_item_total_tv, "邻里便利店") != null && text(mall, R.id.shopcar_item_total_tv, "百佳超市") != null);
        TextView badge = (TextView) mall.findViewById(R.id.mall_cart_num);
        // The badge counts pieces, not rows: 2 + 1 = 3.
        await(() -> "3".equals(badge.getText().toString()));
        chips.findViewById(R.id.checkboxLayout).performClick();
        // Only the mg1 row is selected, so the total is 2 × 6.5 = 13.00.
        assertEquals("13.00", ((TextView) mall.findViewById(R.id.total_price)).getText().toString());
        row(mall, R.id.type, "原味薯片").findViewById(R.id.btn_add).performClick();
        // "+" saves a count of 3 to the back-end and raises the badge from 3 to 4.
        await(() -> num("mg1") == 3 && "4".equals(badge.getText().toString()));
        // The row is still selected, so the total follows the new count: 3 × 6.5 = 19.50.
        await(() -> "19.50".equals(((TextView) mall.findViewById(R.id.total_price)).getText().toString()));

        // This button switches to edit mode, where the account button deletes; its label turns to
        // the finish string.
        mall.findViewById(R.id.textRight).performClick();
        assertEquals(mall.getString(R.string.finish), ((TextView) mall.findViewById(R.id.textRight)).getText().toString());
        row(mall, R.id.type, "洗洁精").findViewById(R.id.checkboxLayout).performClick();
        // The mg1 row was selected before edit mode, so this click leaves only the mg3 row
        // selected for deletion.
        row(mall, R.id.type, "原味薯片").findViewById(R.id.checkboxLayout).performClick(); // deselects
        mall.findViewById(R.id.accountBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The deletion goes ahead only after the alert's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> num("mg3") == 0 && text(mall, R.id.type, "洗洁精") == null);
        assertEquals(3, num("mg1"));
        // The badge drops from 4 to 3 by mg3's one piece, while mg1 keeps its 3.
        await(() -> "3".equals(badge.getText().toString()));
    }

    /** Touching a seller's check selects all its goods, and the total counts them. */
    @Test
    public void touchingSellerSelectsItsGoods() {
        inCart("mg1", 2, "100g");
        inCart("mg3", 1, "1kg");
        MallActivity mall = openCart();
        // The test waits for the second seller's row, so both sellers' groups are shown before the
        // touch.
        row(mall, R.id.type, "洗洁精");
        TextView total = mall.findViewById(R.id.total_price);
        // The seller's check is pressed with a real touch, which selects every goods of that
        // seller.
        touch(row(mall, R.id.shopcar_item_total_tv, "百佳超市").findViewById(R.id.shopcar_item_total_choose));
        // That seller holds only mg3, so the total is 1 × 12.90 = 12.90.
        assertEquals("12.90", total.getText().toString());
    }

    /** The count's dialog: + then 确定 sets the new count, in the row and on the back-end. */
    @Test
    public void quantityDialogChangesCount() {
        inCart("mg1", 2, "100g");
        MallActivity mall = openCart();
        row(mall, R.id.type, "原味薯片").findViewById(R.id.tv_num).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog cancelled = ShadowDialog.getLatestDialog();
        touch(cancelled.findViewById(R.id.btn_add));
        // Cancel discards the raised count, as the next dialog's "2" shows.
        touch(cancelled.findViewById(R.id.btn_cancle)); // the count stays 2
        row(mall, R.id.type, "原味薯片").findViewById(R.id.tv_num).performClick();
        // Comparing with the cancelled dialog makes sure the checks act on the new one.
        await(() -> ShadowDialog.getLatestDialog() != cancelled && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) d.findViewById(R.id.tv_num)).getText().toString());
        touch(d.findViewById(R.id.btn_add));
        assertEquals("3", ((TextView) d.findViewById(R.id.tv_num)).getText().toString());
        touch(d.findViewById(R.id.btn_sure));
        assertFalse(d.isShowing());
        // After saving, the latest dialog is a loading one, so its closing marks the save as done.
        await(() -> num("mg1") == 3 && !ShadowDialog.getLatestDialog().isShowing()); // the save's loading dialog is gone
        assertEquals("3", ((TextView) row(mall, R.id.type, "原味薯片").findViewById(R.id.tv_num)).getText().toString());
    }

    /** All selected, checkout opens the order confirmation with the goods, total and each seller's payment types. */
    @Test
    @SuppressWarnings("unchecked")
    public void checksOutSelectedGoods() {
        inCart("mg1", 2, "100g");
        inCart("mg3", 1, "1kg");
        MallActivity mall = openCart();
        row(mall, R.id.type, "洗洁精");
        mall.findViewById(R.id.accountBtn).performClick();
        // With nothing selected, checkout is refused with this toast.
        assertEquals(mall.getString(R.string.please_choose_goods), toast());
        mall.findViewById(R.id.choose_all_layout).performClick();
        mall.findViewById(R.id.accountBtn).performClick();
        Intent i = started(mall, ConfirmOrderActivity.class);
        assertEquals(2, ((List<Goods>) i.getSerializableExtra("extra_prefix")).size());
        // The total is 2 × 6.5 + 1 × 12.90 = 25.9, and the pieces are 2 + 1 = 3.
        assertEquals(25.9, i.getDoubleExtra("allAccount", 0), 0.001);
        assertEquals(3, i.getIntExtra("allAmount", 0));
        assertEquals("car", i.getStringExtra("types"));
        // The payment types are keyed by seller name, with several type ids joined by commas.
        Map<String, String> pay = (Map<String, String>) i.getSerializableExtra("paymentType");
        assertEquals("1", pay.get("邻里便利店"));
        assertEquals("1,2", pay.get("百佳超市"));
    }

    /** Goods beyond the stock are refused. */
    @Test
    public void checkoutBeyondStockRefused() {
        // 31 pieces is above the stock that the back-end holds for mg3, so checkout is refused by
        // name.
        inCart("mg3", 31, "1kg");
        MallActivity mall = openCart();
        row(mall, R.id.type, "洗洁精");
        mall.findViewById(R.id.choose_all_layout).performClick();
        mall.findViewById(R.id.accountBtn).performClick();
        assertEquals("洗洁精商品库存不足", toast());
    }

    /** "you may like" shows goods of the cart's sellers; a tap on it, or on a cart row, opens the goods. */
    @Test
    public void youMayLikeOpensGoods() {
        inCart("mg1", 1, "100g");
        MallActivity mall = openCart();
        AdapterView<?> like = (AdapterView<?>) mall.findViewById(R.id.car_horizon);
        // The strip holds the goods of the cart's sellers: one item here.
        await(() -> like.getAdapter() != null && like.getAdapter().getCount() == 1 && text(mall, R.id.text, "原味薯片") != null);
        // A height above 0 shows the item is laid out inside the strip, not just present.
        assertTrue(text(mall, R.id.text, "原味薯片").getHeight() > 0); // inside the strip
        like.performItemClick(like.getChildAt(0), 0, 0);
        assertEquals("mg1", started(mall, GoodsDetailActivity.class).getStringExtra("extra_prefix"));
        // Tapping a cart row opens the same detail screen as the strip's item.
        tap(row(mall, R.id.type, "原味薯片"));
        assertEquals("mg1", started(mall, GoodsDetailActivity.class).getStringExtra("extra_prefix"));
    }

    /** An empty cart says so and leads back to the mall; signed out, the cart asks to log in. */
    @Test
    public void emptyCartAndSignedOut() {
        // Nothing was seeded, so u1's cart is empty.
        MallActivity mall = openCart();
        await(() -> mall.findViewById(R.id.ll_car_null) != null && mall.findViewById(R.id.ll_car_null).isShown());
        assertEquals("赶紧添加商品进购物车吧!", toast());
        mall.findViewById(R.id.btn_goto_mall_home).performClick();
        started(mall, MallActivity.class);

        // Emptying the stored account signs the user out before the next mall opens.
        com.talvifen.util.PublicFunction.setPrefString("userAccount", "");
        MallActivity out = openMall();
        ((RadioButton) out.findViewById(R.id.mall_tab_cart)).performClick();
        // The default of true makes the check fail if the extra is missing.
        assertFalse(started(out, LoginActivity.class).getBooleanExtra("logined_or_not", true));
    }
}
