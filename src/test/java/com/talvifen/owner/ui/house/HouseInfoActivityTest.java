/*
 * Tests the house-listing form in three cases: publishing a long rent with descriptions, viewing
 * time and a photo, refusing a listing without a price, and editing a listing loaded by recordId.
 * signIn sets user u1 and project 101 before each test. Sub-screens are not run; their results are
 * handed to the form with receiveResult and the request codes the form expects. Saved listings are
 * checked in the store's house table, and the publish test then follows the new row into the
 * listings tab and its detail pager.
 */
package com.talvifen.owner.ui.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.homepage.PublicSecondHandActivityTest;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Store;

public class HouseInfoActivityTest extends AppTest {
    @Before
    public void signIn() {
        PublicFunction.setPrefString("userId", "u1");
        PublicFunction.setPrefString("default_project_id", "101");
    }

    /**
     * The app's toasts use a custom layout, so the text comes from toast_text. This throws if no
     * toast has been shown.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Text is set on the EditText directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 二手房屋交易 → 我的发布 → publish a long rent with descriptions, viewing time and a photo; my list and its pager show the photo. */
    @Test
    @SuppressWarnings("unchecked")
    public void publishesALongRentWithAPhotoShownInMyListAndItsPager() throws Exception {
        Ui.login();
        Activity m = Robolectric.buildActivity(HouseSalesActivity.class).setup().get();
        m.findViewById(R.id.house_release_layout).performClick();
        // The 我的发布 screen is built from the intent the sales screen started.
        Activity listings = Robolectric.buildActivity(HouseSalesPublicActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        listings.findViewById(R.id.rightLayout).performClick();
        Intent publish = shadowOf(listings).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(HouseInfoActivity.class, publish).setup().get();
        type(a, R.id.info_community, "阳光花园");
        type(a, R.id.info_price, "2800");
        type(a, R.id.info_area, "95");
        type(a, R.id.info_roomtype, "两室");
        type(a, R.id.info_phone, "13900000000");
        a.findViewById(R.id.info_description_layout).performClick();
        Intent desc = shadowOf(a).getNextStartedActivity();
        assertEquals(HouseInfoDescriptionActivity.class.getName(), desc.getComponent().getClassName());
        Bundle d = new Bundle();
        d.putString("year", "2012");
        d.putString("special", "近地铁");
        // Code 100 with a Bundle of year and special is what the form takes from the description
        // screen. The asserts below show these values saved as buildingYears and advantage.
        shadowOf(a).receiveResult(desc, 100, new Intent().putExtras(d));
        a.findViewById(R.id.info_time_layout).performClick();
        // The viewing time comes back under code 99 and shows at once in info_time_text.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 99, new Intent().putExtra("time", "周六 09:00-17:00"));
        assertEquals("周六 09:00-17:00", ((TextView) a.findViewById(R.id.info_time_text)).getText().toString());
        PublicSecondHandActivityTest.pickPhoto(a, a.findViewById(R.id.info_photo_add));
        assertTrue(PublicSecondHandActivityTest.showsPhoto(a.findViewById(R.id.info_photo)));

        a.findViewById(R.id.info_publish_btn).performClick();
        // Publishing is asynchronous, and the form finishing is the sign that the save is done.
        await(a::isFinishing);
        // The form returns code 100, which is then handed to the listings screen.
        assertEquals(100, shadowOf(a).getResultCode());
        List<Map<String, Object>> mine = Store.where("house", "userId", "u1");
        // The last of u1's rows is taken as the listing just published.
        Map<String, Object> h = mine.get(mine.size() - 1);
        // recordType 0 is the type the edit test also passes with 长租.
        assertEquals("0", h.get("recordType"));
        assertEquals("2800", h.get("price"));
        // The typed room type is saved as the id r2, not as its text.
        assertEquals("r2", h.get("roomTypeId"));
        assertEquals("2012", h.get("buildingYears"));
        assertEquals("近地铁", h.get("advantage"));
        assertEquals("周六 09:00-17:00", h.get("lookTime"));
        // A newly published listing is saved with check 0.
        assertEquals("0", h.get("check"));

        // The form's result is handed to the listings screen, after which its first tab is
        // expected to list two rows.
        shadowOf(listings).receiveResult(publish, shadowOf(a).getResultCode(), null);
        // mFragments is private, so it is read by reflection. Index 0 is the tab holding long
        // rents.
        java.lang.reflect.Field tabs = HouseSalesPublicActivity.class.getDeclaredField("mFragments");
        tabs.setAccessible(true);
        Fragment longRent = ((List<Fragment>) tabs.get(listings)).get(0);
        ListView lv = ((PullToRefreshListView) longRent.getView().findViewById(R.id.publish_view)).getRefreshableView();
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View row = MeTab.row(lv, 1);
        // The photo in the list row loads asynchronously, so it is polled for.
        await(() -> PublicSecondHandActivityTest.showsPhoto(row.findViewById(R.id.iv_publish)));
        lv.performItemClick(row, 1, 1);
        Activity detail = MeTab.start(listings);
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // imagenum reads 1 and the pager holds one page showing the photo, matching the single
        // picked photo.
        await(() -> "1".equals(Ui.text(detail.getWindow().getDecorView(), R.id.imagenum)) && pager.getChildCount() == 1
                && PublicSecondHandActivityTest.showsPhoto(pager.getChildAt(0).findViewById(R.id.imgView)));
    }

    @Test
    public void aListingWithoutPriceIsRefused() {
        Activity a = Robolectric.buildActivity(HouseInfoActivity.class,
                new Intent().putExtra("type", "出售")).setup().get();
        // The table size is recorded before publishing, to prove the refused listing adds no row.
        int before = Store.table("house").size();
        type(a, R.id.info_community, "阳光花园");
        type(a, R.id.info_area, "95");
        type(a, R.id.info_phone, "13900000000");
        a.findViewById(R.id.info_publish_btn).performClick();
        // The refusal toast appears synchronously on the click, so no await is needed.
        assertEquals(a.getString(R.string.house_info_required), toast());
        assertEquals(before, Store.table("house").size());
    }

    @Test
    public void editsAListingLoadedFromTheBackEnd() {
        Activity a = Robolectric.buildActivity(HouseInfoActivity.class, new Intent().putExtra("type", "长租")
                .putExtra("recordType", "0").putExtra("recordId", "h5")).setup().get();
        EditText price = a.findViewById(R.id.info_price);
        // The price field fills only once listing h5 has loaded from the store.
        await(() -> price.getText().length() > 0);
        assertEquals("3000", price.getText().toString());
        price.setText("3200");
        a.findViewById(R.id.info_publish_btn).performClick();
        await(a::isFinishing);
        assertEquals("3200", Store.first("house", "recordId", "h5").get("price"));
        // u1 still has exactly one listing, so the edit updated h5 instead of adding a row.
        assertTrue(Store.where("house", "userId", "u1").size() == 1);
    }
}
