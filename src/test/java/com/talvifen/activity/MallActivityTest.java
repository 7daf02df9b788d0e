package com.talvifen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.talvifen.util.PublicFunction;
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

    /** J-MALL-1: categories in a strip, one goods grid each (mall categories only); a strip item scrolls to its grid. */
    @Test
    public void recommendsGoodsPerCategory() {
        MallActivity mall = openMall();
        await(() -> text(mall, R.id.tv_good_name, "红富士苹果") != null);
        assertEquals("￥12.5", ((TextView) row(mall, R.id.tv_good_name, "红富士苹果").findViewById(R.id.tv_price)).getText().toString());
        List<View> strip = all(mall.findViewById(R.id.ll_category_first), v -> v.getId() == R.id.tv);
        assertEquals(4, strip.size()); // 水果 粮油 食品饮料 日用百货: no team-buy category
        ((View) strip.get(2).getParent()).performClick();
        View cell = row(mall, R.id.tv_good_name, "原味薯片");
        assertEquals("￥6.5", ((TextView) cell.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("￥8.0", ((TextView) cell.findViewById(R.id.tv_act_price)).getText().toString());
    }

    /** J-MALL-2, J-MALL-3: "更多" opens all goods of the category; a goods cell opens its detail. */
    @Test
    public void opensCategoryGoodsAndDetail() {
        MallActivity mall = openMall();
        View cell = row(mall, R.id.tv_good_name, "红富士苹果");
        cell.performClick();
        assertEquals("g1", started(mall, GoodsDetailActivity.class).getStringExtra("extra_prefix"));
        View more = all(mall.findViewById(R.id.lv_category_recommends), v -> v.getId() == R.id.tv_more && v.isShown()).get(0);
        more.performClick();
        Intent i = started(mall, HuiminActivity.class);
        assertEquals("c1", i.getStringExtra("category_id"));
        assertEquals("1", i.getStringExtra("category_flag"));
        assertEquals("7", i.getStringExtra("moduleType"));
    }

    /** J-MALL-4: a signed-in user adds a goods to the cart from its cell: the back-end's cart holds it and the badge counts it. */
    @Test
    public void addsGoodsToCartAndBadgeCounts() {
        login();
        MallActivity mall = openMall();
        row(mall, R.id.tv_good_name, "进口香蕉").findViewById(R.id.btn_cart).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_add_car).performClick();
        await(() -> Store.where("cart", "userId", "u1").size() == 1);
        Map<String, Object> row = Store.where("cart", "userId", "u1").get(0);
        assertEquals("g2", row.get("goodsId"));
        assertEquals(1, ((Number) row.get("goodsNum")).intValue());
        assertEquals("一把", row.get("goodsModel"));
        TextView badge = (TextView) mall.findViewById(R.id.mall_cart_num);
        await(() -> badge.isShown() && "1".equals(badge.getText().toString()));
    }

    /** J-MALL-4: signed out, the cart button opens the login screen. */
    @Test
    public void addToCartSignedOutOpensLogin() {
        MallActivity mall = openMall();
        row(mall, R.id.tv_good_name, "进口香蕉").findViewById(R.id.btn_cart).performClick();
        started(mall, LoginActivity.class);
        assertTrue(Store.table("cart").isEmpty());
    }
}
