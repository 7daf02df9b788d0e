/*
 * Robolectric tests of GoodsDetailActivity, reached from the home tab's tile, from a cell in the
 * mall and from a direct intent with goods id g1 in "extra_prefix". They cover adding to the cart,
 * toggling the favourite, the new-goods tag, the picture and image browser, and buying a tapped
 * model through ConfirmOrderActivity. The effects are checked in backend.Store's cart, favorites
 * and orders tables. Those tables are written in the background, so each check waits with await
 * instead of asserting at once. Helpers from MallActivityTest and ConfirmOrderActivityTest find
 * rows, read toasts and drive the order page.
 */
package com.talvifen.owner.ui.homepage;

import static com.talvifen.activity.MallActivityTest.openMall;
import static com.talvifen.activity.MallActivityTest.row;
import static com.talvifen.activity.MallActivityTest.started;
import static com.talvifen.activity.MallActivityTest.text;
import static com.talvifen.activity.MallActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.activity.MallActivity;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.Store;

public class GoodsDetailActivityTest extends AppTest {
    /** Home tab's boutique tile → goods detail; add to cart through the bottom popup; favourite on and off. */
    @Test
    public void fromHomeTileToCartAndFavourite() {
        // The cart row is later looked up by userId u1, so the project and user must be set before
        // MainActivity starts.
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("userId", "u1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tile gets its click listener only after the home data loads; a click before that
        // would start nothing.
        await(() -> main.findViewById(R.id.iv_jingping1).hasOnClickListeners());
        main.findViewById(R.id.iv_jingping1).performClick();
        // getNextStartedActivity removes the intent it returns, and that same intent then builds
        // the detail activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());

        GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, next).setup().get();
        TextView name = a.findViewById(R.id.name);
        await(() -> "红富士苹果".equals(name.getText().toString()));
        // addBtn opens a spec popup; its add-to-cart button is reached through the latest popup
        // window recorded by the application shadow.
        a.findViewById(R.id.addBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_add_car).performClick();
        // The cart is written asynchronously, so the test waits for exactly one row for u1 before
        // reading the model stored with it.
        await(() -> Store.where("cart", "userId", "u1").size() == 1);
        assertEquals("5斤装", Store.table("cart").get(0).get("goodsModel"));

        a.findViewById(R.id.iv_collection).performClick();
        await(() -> "添加收藏成功".equals(toast())); // the second tap comes after the app has taken the first one
        // Each toggle is checked twice, once by its toast and once by the favorites row count: 1
        // after adding and 0 after cancelling.
        assertEquals(1, Store.table("favorites").size());
        a.findViewById(R.id.iv_collection).performClick();
        await(() -> "取消收藏成功".equals(toast()));
        assertEquals(0, Store.table("favorites").size());
    }

    /** A new goods (进口香蕉, not on sale) opened from its cell in the mall shows the new-goods tag on its picture. */
    @Test
    public void newGoodsShowsItsTag() {
        MallActivity mall = openMall();
        await(() -> text(mall, R.id.tv, "水果") != null);
        ((View) text(mall, R.id.tv, "水果").getParent()).performClick();
        row(mall, R.id.tv_good_name, "进口香蕉").performClick();
        GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, started(mall, GoodsDetailActivity.class)).setup().get();
        await(() -> "进口香蕉".equals(((TextView) a.findViewById(R.id.name)).getText().toString()));
        View tag = a.findViewById(R.id.new_goods_iv);
        // isShown can already hold before layout; a width above 0 shows that the tag has been
        // measured, and getGlobalVisibleRect then confirms that part of it is on screen.
        await(() -> tag.isShown() && tag.getWidth() > 0); // laid out where the code pins it
        assertTrue(tag.getGlobalVisibleRect(new Rect()));
        // This goods is not on sale, so the on-sale tag must stay hidden.
        assertFalse(a.findViewById(R.id.sales_goods_iv).isShown());
        await(() -> ((android.widget.AdapterView<?>) a.findViewById(R.id.car_horizon)).getAdapter().getCount() == 2); // the seller's goods, loaded after
    }

    /** The goods picture shows; tapped, it opens the image browser, whose pages (the goods' two pictures) show theirs. */
    @Test
    public void picturesShowInTheDetailAndTheBrowser() {
        // The detail opens directly with the goods id in "extra_prefix", the same extra that the
        // home tiles put in their intents.
        GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("extra_prefix", "g1")).setup().get();
        ImageView picture = a.findViewById(R.id.image);
        // The picture loads asynchronously, so the check polls until it shows.
        await(() -> showsPicture(picture));
        picture.performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        ImageBrowserActivity b = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
        ViewGroup pages = b.findViewById(R.id.image_pager);
        // The pager must hold exactly two page views, one per goods picture, and both must have
        // their images loaded.
        await(() -> pages.getChildCount() == 2 && showsPicture((ImageView) pages.getChildAt(0))
                && showsPicture((ImageView) pages.getChildAt(1)));
    }

    /** From the detail: 立即购买 with a model tapped in the popup (the app sends it as "10斤装:"); the order keeps its price. */
    @Test
    @SuppressWarnings("unchecked")
    public void aTappedModelIsOrderedAtItsPrice() {
        PublicFunction.setPrefString("userId", "u1");
        // A user row with a contact phone goes into the provider before the detail opens, ready
        // for the confirm-order step later in the flow.
        ContentValues user = new ContentValues();
        user.put("conPhone", "13800000001");
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.USER_URI, user);
        GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("extra_prefix", "g1")).setup().get();
        TextView name = a.findViewById(R.id.name);
        await(() -> "红富士苹果".equals(name.getText().toString()));
        a.findViewById(R.id.confirmBtn).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.findViewById(R.id.goods_style_layout)).getChildAt(1).performClick();
        popup.findViewById(R.id.btn_confirm_buy).performClick();
        // The confirm page is built from the intent that the popup's buy button started.
        ConfirmOrderActivity c = Robolectric.buildActivity(ConfirmOrderActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ConfirmOrderActivityTest.chooseAddress(c, "阳光花园1栋101");
        // The first list row is set to pick-up, with cash on delivery as the payment.
        ConfirmOrderActivityTest.pickUpAndPay(c, ((ViewGroup) c.findViewById(R.id.listView)).getChildAt(0), "货到付款");
        c.findViewById(R.id.buyBtn).performClick();
        await(() -> Store.table("orders").size() == 1);
        await(() -> shadowOf(c).peekNextStartedActivity() != null); // the page after the order
        // The first order's "goods" entry is a list of maps, one per line. Its only line must keep
        // the tapped model and the price 12.5, stored as a string.
        Map<String, Object> line = ((List<Map<String, Object>>) Store.table("orders").get(0).get("goods")).get(0);
        assertEquals("10斤装:", line.get("model"));
        assertEquals("12.5", line.get("price"));
    }
}
