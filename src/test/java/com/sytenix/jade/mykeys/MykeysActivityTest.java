/*
 * Covers the door-key screen backed by the store. It checks the keys listed after registration and
 * their removal on cancelling a house. It checks that an opening is reported and followed by a
 * dialog with a notice and advert, and how advert request failures and unshown adverts are
 * handled. It also checks offline openings kept locally and sent with the next online one, and
 * which page each advert type opens. The @Before hook rewrites every advert's show hours around
 * the current time, so the advert code paths are reached at any hour.
 */
package com.sytenix.jade.mykeys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenix.jade.Api.Api;
import com.sytenix.jade.Api.SytenixHttpHelper;
import com.sytenix.jade.JadeTest;
import com.sytenix.jade.bean.Advers;
import com.sytenix.jade.helper.AdverDetailsActivity;
import com.sytenix.jade.helper.BookManageActivity;
import com.sytenix.jade.helper.SpConstant2;
import com.sytenix.jade.ui.AdverDetailsH5Activity;
import com.velmetec.xjwyowner.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Store;
import okhttp3.OkHttpClient;
import cellcom.com.cn.sytenix.db.SytenixDbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MykeysActivityTest extends JadeTest {
    /**
     * The adverts show from an hour before to an hour after the time the test runs, so that the app's check (both ends
     * exclusive, on "HH:mm") passes at any hour: its calendar carries an hour of -1 or 24 over the day's ends.
     */
    @Before
    public void advertsShownNow() {
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
        for (Map<String, Object> a : Store.table("jade_advers")) {
            // For example, at 00:20 the begin becomes "-1:20" and the end "01:20", since %02d
            // keeps the minus sign within its width.
            a.put("showTimeBegin", String.format(Locale.ROOT, "%02d:%02d", h - 1, m));
            a.put("showTimeEnd", String.format(Locale.ROOT, "%02d:%02d", h + 1, m));
        }
    }

    private ListView keys(MykeysActivity a) {
        ListView lv = a.findViewById(R.id.listview);
        // Makes the ListView create its row views from the adapter, so getChildAt returns rows
        // without a real layout pass.
        shadowOf(lv).populateItems();
        return lv;
    }

    @Test
    public void certifiedOwnerSeesTwoKeys() {
        assertEquals("ok", register("u1", HOUSE));
        ListView lv = keys(Robolectric.setupActivity(MykeysActivity.class));
        // The registered house yields two keys: the community gate first, then the building door,
        // which carries the room number.
        assertEquals(2, lv.getChildCount());
        assertEquals("翠湖花园 东门", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_key_name)).getText().toString());
        assertEquals("翠湖花园 1栋单元门", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_key_name)).getText().toString());
        assertEquals("101", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_key_room)).getText().toString());
    }

    @Test
    public void cancelledHouseTakesItsKeysAway() {
        register("u1", HOUSE);
        Result result = new Result();
        // With an empty community name the call is refused before any request, so the result is
        // set at once and no await is needed.
        SytenixHttpHelper.cancelKeyForJade(RuntimeEnvironment.getApplication(), "u1", "", "1栋", "101", result);
        assertEquals("小区名称不能为空！", result.value);
        // Clearing the value makes the following await wait for the second call's own answer.
        result.value = null;
        SytenixHttpHelper.cancelKeyForJade(RuntimeEnvironment.getApplication(), "u1", "翠湖花园", "1栋", "101", result);
        await(() -> result.value != null);
        assertEquals("ok", result.value);
        // A fresh activity reloads the key list, so it reflects the cancellation.
        assertEquals(0, keys(Robolectric.setupActivity(MykeysActivity.class)).getChildCount());
    }

    @Test
    public void openingIsReportedAndShowsNoticeWithAdvert() {
        register("u1", HOUSE);
        ListView lv = keys(Robolectric.setupActivity(MykeysActivity.class));
        // Row 1 is the building door, whose reported pid is checked below.
        lv.getChildAt(1).findViewById(R.id.bt_open_door).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        await(() -> Store.table("jade_opens").size() == 1); // the opening is reported in the background
        assertEquals("DH0002", Store.table("jade_opens").get(0).get("pid"));
        assertEquals("0", Store.table("jade_opens").get(0).get("state"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("停水通知", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((ImageView) d.findViewById(R.id.iv_adv)).getDrawable());
        // Showing the advert adds one display record.
        await(() -> Store.table("jade_displays").size() == 1);
    }

    /** An advert request that fails on the network does not stop the next opening's advert. */
    @Test
    public void advertShowsAfterAFailedAdvertRequest() {
        register("u1", HOUSE);
        ListView lv = keys(Robolectric.setupActivity(MykeysActivity.class));
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        AtomicInteger failed = new AtomicInteger();
        // Only the first advert request throws. getAndIncrement counts every advert request, so it
        // reaches 2 once the second opening asks again.
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains(Api.JADE_GETADVERS) && failed.getAndIncrement() == 0) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            lv.getChildAt(1).findViewById(R.id.bt_open_door).performClick();
            await(() -> failed.get() == 1);
            // Waiting for the opening report lets the first click's work settle before the second
            // click.
            await(() -> Store.table("jade_opens").size() == 1);
            lv.getChildAt(1).findViewById(R.id.bt_open_door).performClick();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(2, failed.get());
        } finally {
            // The original client is restored even if an assertion fails, so later tests do not
            // inherit the interceptor.
            OkHttpUtils.initClient(client);
        }
    }

    /** An advert that is not shown, its picture failing or out of its hours, does not use up a play of the day. */
    @Test
    public void advertNotShownIsNotCounted() throws Exception {
        register("u1", HOUSE);
        ListView lv = keys(Robolectric.setupActivity(MykeysActivity.class));
        Store.table("jade_notices").clear(); // the advert alone
        for (Map<String, Object> a : Store.table("jade_advers")) {
            a.put("imgurl", "https://api.example/door/dl/jade_adverimg?id=9"); // no such picture
        }
        lv.getChildAt(1).findViewById(R.id.bt_open_door).performClick();
        // The picture failing to load surfaces as this toast, after which the play count is
        // checked.
        await(() -> "资源加载异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, SpConstant2.getAlladverplaycount());
        for (Map<String, Object> a : Store.table("jade_advers")) {
            // Making the end equal to the begin leaves an empty window, because both ends are
            // exclusive, so the advert is out of its hours.
            a.put("showTimeEnd", a.get("showTimeBegin"));
        }
        lv.getChildAt(1).findViewById(R.id.bt_open_door).performClick();
        await(() -> Store.table("jade_opens").size() == 2);
        // Called directly so any late counting work finishes before the count is checked.
        finishBackgroundWork();
        assertEquals(0, SpConstant2.getAlladverplaycount());
    }

    @Test
    public void openingOfflineIsKeptAndSentWithTheNextOne() {
        register("u1", HOUSE);
        ListView lv = keys(Robolectric.setupActivity(MykeysActivity.class));
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        net.setActiveNetworkInfo(null);
        lv.getChildAt(0).findViewById(R.id.bt_open_door).performClick();
        // The offline opening goes to the local database instead of the back end.
        await(() -> SytenixDbManager.getOpenDoorLogs(RuntimeEnvironment.getApplication()) != null);
        assertEquals(0, Store.table("jade_opens").size());

        net.setActiveNetworkInfo(online);
        lv.getChildAt(1).findViewById(R.id.bt_open_door).performClick();
        // The next online opening sends both reports, and the local log is emptied afterwards.
        await(() -> Store.table("jade_opens").size() == 2 && SytenixDbManager.getOpenDoorLogs(RuntimeEnvironment.getApplication()) == null);
        List<Object> pids = new ArrayList<>();
        Store.table("jade_opens").forEach(o -> pids.add(o.get("pid")));
        // containsAll is used because the two reports may arrive in either order.
        assertTrue(pids.containsAll(Arrays.asList("DH0001", "DH0002")));
    }

    @Test
    public void tappingEachAdvertTypeOpensItsPage() {
        register("u1", HOUSE);
        MykeysActivity a = Robolectric.setupActivity(MykeysActivity.class);
        ListView lv = keys(a);
        Class<?>[] pages = {AdverDetailsH5Activity.class, AdverDetailsActivity.class, BookManageActivity.class};
        for (int i = 0; i < 3; i++) {
            String id = String.valueOf(i + 1);
            // Priorities 10, 11 and 12 are set in turn, so each pass raises the next advert above
            // those already set.
            Store.first("jade_advers", "id", id).put("displayPriority", 10L + i); // the top advert is shown
            // The previous dialog is kept so the await below waits for a new one.
            Dialog before = ShadowDialog.getLatestDialog();
            lv.getChildAt(0).findViewById(R.id.bt_open_door).performClick();
            await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_adv).performClick();
            Intent[] next = new Intent[1];
            await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
            assertEquals(pages[i].getName(), next[0].getComponent().getClassName());
            assertEquals(id, ((Advers) next[0].getSerializableExtra("adver")).getId());
            // Each advert tap adds one click record, so the count grows by one per pass.
            assertEquals(i + 1, Store.table("jade_clicks").size());
            if (i == 0) {
                AdverDetailsH5Activity page = Robolectric.buildActivity(AdverDetailsH5Activity.class, next[0]).setup().get();
                WebView web = page.findViewById(R.id.qprogresswebview);
                // The H5 page loads the advert's page URL into its web view.
                assertEquals("https://api.example/door/dl/jade_adverpage?id=1", shadowOf(web).getLastLoadedUrl());
            }
        }
    }
}
