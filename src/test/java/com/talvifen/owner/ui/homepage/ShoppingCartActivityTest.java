package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class ShoppingCartActivityTest extends AppTest {
    static void loggedInWithCart() {
        PublicFunction.setPrefString("default_project_id", "p1");
        PublicFunction.setPrefString("userId", "u1");
        PublicFunction.setPrefString("userAccount", "13800000001");
        Store.table("cart").add(Store.row("userId", "u1", "projectId", "p1", "goodsId", "g1", "goodsNum", 2, "goodsModel", "5斤装"));
        Store.table("cart").add(Store.row("userId", "u1", "projectId", "p1", "goodsId", "g3", "goodsNum", 1, "goodsModel", "5L"));
    }

    /** The child row of the cart showing this goods name. */
    static View row(ExpandableListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.type);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static ExpandableListView open(ShoppingCartActivity a) {
        ExpandableListView list = a.findViewById(R.id.listView);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        return list;
    }

    /** J-home-13: two sellers' goods are listed; + raises a count, all selected shows the total; editing deletes one. */
    @Test
    public void changeCountTotalAndDelete() {
        loggedInWithCart();
        ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ExpandableListView list = open(a);
        row(list, "红富士苹果").findViewById(R.id.btn_add).performClick();
        await(() -> "3".equals(String.valueOf(Store.where("cart", "goodsId", "g1").get(0).get("goodsNum"))));
        a.findViewById(R.id.choose_all_layout).performClick();
        assertEquals("102.50", ((TextView) a.findViewById(R.id.total_price)).getText().toString());

        a.findViewById(R.id.rightLayout).performClick();
        a.findViewById(R.id.choose_all_layout).performClick();
        row(list, "金龙鱼花生油").findViewById(R.id.checkboxLayout).performClick();
        a.findViewById(R.id.accountBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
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
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
