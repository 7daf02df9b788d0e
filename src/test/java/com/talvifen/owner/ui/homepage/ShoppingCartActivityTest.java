/*
 * Tests the shopping cart screen against rows seeded in the shared store. It also checks that
 * booked services appear beside goods in the cart screen, in the 我 tab's cart and in the mall's
 * cart tab. loggedInWithCart seeds preferences and two goods rows, open waits until the list has
 * grouped them, and row finds a child view by goods name. Clicks change the store asynchronously,
 * so each check waits on the store before asserting.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.activity.MallActivity;
import com.talvifen.activity.MallActivityTest;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class ShoppingCartActivityTest extends AppTest {
    /**
     * Seeds user u1 in project p1 with two of g1 and one of g3. The count and total assertions in
     * changeCountTotalAndDelete start from these numbers.
     */
    static void loggedInWithCart() {
        PublicFunction.setPrefString("default_project_id", "p1");
        PublicFunction.setPrefString("userId", "u1");
        PublicFunction.setPrefString("userAccount", "13800000001");
        Store.table("cart").add(Store.row("userId", "u1", "projectId", "p1", "goodsId", "g1", "goodsNum", 2, "goodsModel", "5斤装"));
        Store.table("cart").add(Store.row("userId", "u1", "projectId", "p1", "goodsId", "g3", "goodsNum", 1, "goodsModel", "5L"));
    }

    /** The child row of the cart showing this goods name. */
    static View row(ExpandableListView list, String name) {
        // Without populateItems the expandable list has no child views, and the loop below would
        // find nothing.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Views without a type view, such as group headers, give null here and are skipped.
            // Only rows whose type text equals the name match.
            TextView t = list.getChildAt(i).findViewById(R.id.type);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails with its name instead of returning null. Callers use a bare row(...)
        // call as an assertion that the line is listed.
        throw new AssertionError("no row " + name);
    }

    static ExpandableListView open(ShoppingCartActivity a) {
        ExpandableListView list = a.findViewById(R.id.listView);
        // Waits until the adapter shows exactly two groups, which is the grouping every caller in
        // this file expects.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        return list;
    }

    /** Two sellers' goods are listed; + raises a count, all selected shows the total; editing deletes one. */
    @Test
    public void changeCountTotalAndDelete() {
        loggedInWithCart();
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ExpandableListView list = open(a);
        row(list, "红富士苹果").findViewById(R.id.btn_add).performClick();
        // String.valueOf lets the check pass whether the store holds goodsNum as a number or a
        // string. The seeded 2 plus one press of + gives 3.
        await(() -> "3".equals(String.valueOf(Store.where("cart", "goodsId", "g1").get(0).get("goodsNum"))));
        a.findViewById(R.id.choose_all_layout).performClick();
        // 102.50 is the total with every line selected after the count change, that is three of g1
        // and one of g3 at their stored prices.
        assertEquals("102.50", ((TextView) a.findViewById(R.id.total_price)).getText().toString());

        // rightLayout switches the cart to edit mode. From then on, accountBtn asks to delete the
        // selection instead of checking out.
        a.findViewById(R.id.rightLayout).performClick();
        // The first choose-all press already selected everything, so this second press clears it.
        // Tapping g3's checkbox afterwards leaves only g3 selected for deletion.
        a.findViewById(R.id.choose_all_layout).performClick();
        row(list, "金龙鱼花生油").findViewById(R.id.checkboxLayout).performClick();
        a.findViewById(R.id.accountBtn).performClick();
        // Deletion goes through a confirmation dialog, and the store is not changed until its
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Removing g3 empties one seller's group, so the group count drops from 2 to 1 along with
        // the store row. The table then holds only g1.
        await(() -> Store.where("cart", "goodsId", "g3").isEmpty() && list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, Store.table("cart").size());
    }

    /** Checkout with nothing selected is refused with the app's message; nothing is opened. */
    @Test
    public void checkoutWithoutSelectionRefused() {
        loggedInWithCart();
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        open(a);
        a.findViewById(R.id.accountBtn).performClick();
        assertEquals("请选择商品", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // The refused checkout starts no activity, so getNextStartedActivity is null.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /**
     * Services booked after a login and while logged in are listed with name and price
     * beside the back-end's goods, in 我 → 购物车 and in the mall's cart, also when reopened; booking one again is
     * refused; a service selected for checkout meets the cart's payment-type check.
     */
    @Test
    public void bookedServicesListedBesideGoods() {
        // A goods row for project 101 is seeded first, matching the project that bookAfterLogin
        // sets. The cart should list it beside the two services.
        Store.table("cart").add(Store.row("userId", "u1", "projectId", "101", "goodsId", "mg1", "goodsNum", 2, "goodsModel", "100g"));
        NewAppointmentActivity form = ServiceDetailActivityTest.bookAfterLogin("s2");
        ServiceDetailActivityTest.submitNow(form);
        // The first form's next screen is built before the second booking starts.
        MeTab.start(form);
        NewAppointmentActivity form2 = NewAppointmentActivityTest.open(); // s1, logged in
        ServiceDetailActivityTest.submitNow(form2);
        ExpandableListView list = open(MeTab.start(form2));
        // Each service row shows its own price: ￥50.0 for s2 and ￥80.0 for s1.
        assertEquals("￥50.0", ((TextView) row(list, "开锁换锁").findViewById(R.id.price)).getText().toString());
        assertEquals("￥80.0", ((TextView) row(list, "家电清洗").findViewById(R.id.price)).getText().toString());
        // row throws if the line is missing, so this call alone asserts the goods is listed.
        row(list, "原味薯片");

        ShoppingCartActivity me = MeTab.open(R.id.shopping_car_layout);
        ExpandableListView again = open(me);
        row(again, "开锁换锁");
        row(again, "原味薯片").findViewById(R.id.btn_add).performClick(); // the goods' sync keeps the services
        await(() -> "3".equals(String.valueOf(Store.first("cart", "goodsId", "mg1").get("goodsNum"))));
        // Only the service is selected, and checkout is refused with the different-payment-type
        // message instead of opening an order.
        row(again, "家电清洗").findViewById(R.id.checkboxLayout).performClick();
        me.findViewById(R.id.accountBtn).performClick();
        assertEquals(me.getString(R.string.different_payment_type), MallActivityTest.toast());

        // The mall's cart tab is checked for the same two services and the goods. row finds each
        // by its type text.
        MallActivity mall = MallActivityTest.openMall();
        ((RadioButton) mall.findViewById(R.id.mall_tab_cart)).performClick();
        MallActivityTest.row(mall, R.id.type, "开锁换锁");
        MallActivityTest.row(mall, R.id.type, "家电清洗");
        MallActivityTest.row(mall, R.id.type, "原味薯片");

        NewAppointmentActivity twice = NewAppointmentActivityTest.open();
        ServiceDetailActivityTest.submitNow(twice);
        // Booking s1 a third time is refused with a toast. The test waits for it because
        // submission is asynchronous.
        await(() -> "请勿重复提交".equals(MallActivityTest.toast()));
    }
}
