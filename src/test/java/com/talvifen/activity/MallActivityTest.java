package com.talvifen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.WelcomeActivity;
import com.talvifen.model.Goods;
import com.talvifen.owner.ui.homepage.ConfirmOrderActivity;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.talvifen.util.PublicFunction;
import com.talvifen.provider.OProvider;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallActivityTest extends AppTest {

    /** The next started activity of the given class (others started on the way are passed over). */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null && i[0].getComponent() != null
                && cls.getName().equals(i[0].getComponent().getClassName()));
        return i[0];
    }

    /** Logs in as the seed's user u1 (13800000001) through the login screen. */
    public static void login() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.login_account_et)).setText("13800000001");
        ((TextView) a.findViewById(R.id.login_password_et)).setText("123456");
        a.findViewById(R.id.login_btn).performClick();
        await(a::isFinishing);
    }

    /** From the app's start (community 101 chosen): the home tab's "精品更多" opens the mall. */
    public static MallActivity openMall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublicFunction.setPrefString("default_project_id", "101");
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, started(w, MainActivity.class)).setup().get();
        m.findViewById(R.id.rl_jingping_more).performClick();
        return Robolectric.buildActivity(MallActivity.class, started(m, MallActivity.class)).setup().get();
    }

    /** The views under root that match, in tree order. */
    public static List<View> all(View root, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        if (p.test(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), p));
            }
        }
        return out;
    }

    /** The shown text view (of the id, 0 for any) whose text or hint is the given one; null if none. */
    public static TextView text(Activity a, int id, String s) {
        List<View> v = all(a.getWindow().getDecorView(), x -> x instanceof TextView && x.isShown() && (id == 0 || x.getId() == id)
                && (s.equals(((TextView) x).getText().toString()) || s.equals(String.valueOf(((TextView) x).getHint()))));
        return v.isEmpty() ? null : (TextView) v.get(0);
    }

    /** Waits for the text and returns the row of the adapter view that holds it. */
    public static View row(Activity a, int id, String s) {
        await(() -> text(a, id, s) != null);
        View v = text(a, id, s);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks an adapter view's row as a tap would (its own listener, else the list's item click). */
    public static void tap(View row) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        if (!row.performClick()) {
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        }
    }

    /** The text of the latest toast (BaseActivity's own toast view, or a plain one). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Taps the category's item in the recommended tab's strip, which scrolls the list to its goods. */
    private static void showCategory(MallActivity mall, String name) {
        await(() -> text(mall, R.id.tv, name) != null);
        ((View) text(mall, R.id.tv, name).getParent()).performClick();
    }

    /** Categories in a strip (the mall's only), one goods grid each, a carousel; a strip item scrolls to its grid. */
    @Test
    public void recommendsGoodsPerCategory() {
        MallActivity mall = openMall();
        await(() -> mall.findViewById(R.id.viewflowindic) != null && mall.findViewById(R.id.viewflowindic).isShown()); // slides came
        showCategory(mall, "食品饮料");
        View cell = row(mall, R.id.tv_good_name, "原味薯片");
        assertEquals("￥6.5", ((TextView) cell.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("￥6.5", ((TextView) cell.findViewById(R.id.tv_act_price)).getText().toString()); // the price other screens show
        assertNull(text(mall, R.id.tv, "美食")); // a team-buy category
    }

    /** The recommended tab shows its goods again after the cart tab was shown (the tab bar detaches the others). */
    @Test
    public void aTabShowsAgainAfterAnother() {
        MallActivity mall = openMall();
        showCategory(mall, "食品饮料");
        ((android.widget.RadioButton) mall.findViewById(R.id.mall_tab_cart)).performClick();
        await(() -> text(mall, R.id.tv_good_name, "原味薯片") == null);
        ((android.widget.RadioButton) mall.findViewById(R.id.mall_tab_recommend)).performClick();
        row(mall, R.id.tv_good_name, "原味薯片");
    }

    /** A goods cell opens its detail; "更多" opens all goods of the category, side by side in a grid. */
    @Test
    public void opensCategoryGoodsAndDetail() {
        MallActivity mall = openMall();
        showCategory(mall, "食品饮料");
        row(mall, R.id.tv_good_name, "原味薯片").performClick();
        assertEquals("mg1", started(mall, GoodsDetailActivity.class).getStringExtra("extra_prefix"));
        row(mall, R.id.tv_first_category, "食品饮料").findViewById(R.id.tv_more).performClick();
        Intent i = started(mall, HuiminActivity.class);
        assertEquals("mc1", i.getStringExtra("category_id"));
        assertEquals("1", i.getStringExtra("category_flag"));
        assertEquals("7", i.getStringExtra("moduleType"));
        HuiminActivity list = Robolectric.buildActivity(HuiminActivity.class, i).setup().get();
        View chips = row(list, R.id.tv_good_name, "原味薯片"), water = row(list, R.id.tv_good_name, "矿泉水");
        assertTrue(chips.getGlobalVisibleRect(new Rect()) && water.getGlobalVisibleRect(new Rect()));
        assertEquals(chips.getTop(), water.getTop()); // one row of the grid
        assertTrue(chips.getRight() <= water.getLeft());
    }

    /** A signed-in user adds a goods to the cart from its cell: the back-end's cart holds it and the badge counts it. */
    @Test
    public void addsGoodsToCartAndBadgeCounts() {
        login();
        MallActivity mall = openMall();
        showCategory(mall, "食品饮料");
        row(mall, R.id.tv_good_name, "原味薯片").findViewById(R.id.btn_cart).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_add_car).performClick();
        await(() -> Store.where("cart", "userId", "u1").size() == 1);
        Map<String, Object> row = Store.where("cart", "userId", "u1").get(0);
        assertEquals("mg1", row.get("goodsId"));
        assertEquals(1, ((Number) row.get("goodsNum")).intValue());
        assertEquals("100g", row.get("goodsModel"));
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("6.5", c.getString(c.getColumnIndex("goods_price"))); // the detail's price, not the list price 8.0
        }
        TextView badge = (TextView) mall.findViewById(R.id.mall_cart_num);
        await(() -> badge.isShown() && "1".equals(badge.getText().toString()));
    }

    /** "buy now" in the goods menu opens the order confirmation with that goods alone. */
    @Test
    public void buysNowFromCell() {
        login();
        MallActivity mall = openMall();
        showCategory(mall, "食品饮料");
        row(mall, R.id.tv_good_name, "原味薯片").findViewById(R.id.btn_cart).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm_buy).performClick();
        Intent i = started(mall, ConfirmOrderActivity.class);
        assertEquals("mg1", ((Goods) i.getSerializableExtra("extra_prefix")).getGoodsId());
        assertEquals("100g", ((Goods) i.getSerializableExtra("extra_prefix")).getModel());
        assertEquals(1, i.getIntExtra("allAmount", 0));
        assertEquals("detail", i.getStringExtra("types"));
        assertTrue(Store.table("cart").isEmpty());
    }

    /** Signed out, the cart button opens the login screen. */
    @Test
    public void addToCartSignedOutOpensLogin() {
        MallActivity mall = openMall();
        showCategory(mall, "食品饮料");
        row(mall, R.id.tv_good_name, "原味薯片").findViewById(R.id.btn_cart).performClick();
        started(mall, LoginActivity.class);
        assertTrue(Store.table("cart").isEmpty());
    }

    /** An answer without categories is shown as a failed request. */
    @Test
    public void noCategoriesShowsTip() {
        Store.table("categories").clear();
        MallActivity mall = openMall();
        await(() -> text(mall, R.id.tv_tips, "请求失败") != null);
    }
}
