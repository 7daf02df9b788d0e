/*
 * Tests the address list reached from the Me tab. open() stores the preferences and local user row
 * a login leaves, opens the Me tab, and waits for its requests to settle before opening the list.
 * list() waits until the adapter holds the given rows plus a footer and lays them out, and text()
 * reads one field from a laid-out row. The tests change the default, edit an address, delete one
 * and follow the footer, and each result is checked against the back-end Store.
 */
package com.talvifen.owner.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.provider.OProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RoadAccessActivityTest extends AppTest {
    /**
     * The address list under test; open() opens a new one before each test.
     */
    private RoadAccessActivity a;

    /** 我 → 我的地址, logged in as ua (what a login stores). */
    @Before
    public void open() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("userAccount", "13800000002");
        PublicFunction.setPrefString("userId", "ua");
        ContentValues user = new ContentValues();
        user.put("user_account", "13800000002");
        // Clearing the user table first leaves exactly one user row, whatever earlier tests
        // inserted.
        RuntimeEnvironment.getApplication().getContentResolver().delete(OProvider.USER_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.USER_URI, user);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.tab_me).performClick();
        // Waiting for the address text and for OkHttp's dispatcher to have no running calls
        // ensures the tab has finished loading before its address row is tapped.
        await(() -> m.findViewById(R.id.useraddress) != null && ((TextView) m.findViewById(R.id.useraddress)).length() > 0
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        m.findViewById(R.id.address_layout).performClick();
        a = MeTab.start(m);
    }

    private ListView list(int rows) {
        ListView lv = (ListView) a.findViewById(R.id.listView);
        // The adapter also counts the footer, so for two addresses it waits for three items.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1); // + the footer
        // populateItems lays out the rows so getChildAt can reach them.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String text(ListView lv, int row, int id) {
        // row is a child index, so the list must be populated first.
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Set another default, then edit an address from its row; both reach the back-end. */
    @Test
    public void setsTheDefaultAndEditsAnAddress() {
        ListView shown = (ListView) a.findViewById(R.id.listView);
        await(() -> shown.getChildCount() == 3); // the screen lays out both addresses and the footer under its title bar
        ListView lv = list(2);
        assertEquals("江苏省南京市中山路1号", text(lv, 0, R.id.roadAccess));
        assertEquals(a.getString(R.string.default_text), text(lv, 0, R.id.default_tv));
        assertEquals("(已认证)", text(lv, 1, R.id.isAuth));
        // Tapping the second row's default label makes r2 the default on the back-end.
        lv.getChildAt(1).findViewById(R.id.default_tv).performClick();
        await(() -> Boolean.TRUE.equals(Store.first("address", "roadId", "r2").get("isDefault")));
        ListView reloaded = lv;
        // The list reloads asynchronously, so each check lays it out again; the new default, r2,
        // is expected in the first row.
        await(() -> {
            shadowOf(reloaded).populateItems();
            return "江苏省南京市阳光花园1栋1单元101".equals(text(reloaded, 0, R.id.roadAccess));
        });
        // Setting the new default cleared it from r1.
        assertEquals(false, Store.first("address", "roadId", "r1").get("isDefault"));

        reloaded.performItemClick(reloaded.getChildAt(1), 1, 1); // r1, an address not tied to a building
        NewRoadAccessActivity edit = MeTab.start(a);
        // The form opened from a row shows the update title.
        assertEquals(a.getString(R.string.update_building), ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) edit.findViewById(R.id.address)).setText("中山路2号");
        edit.findViewById(R.id.btn_submit).performClick();
        await(edit::isFinishing);
        // The edit reaches the back-end before the list hears of it.
        assertEquals("中山路2号", Store.first("address", "roadId", "r1").get("address"));
        // The form's result is handed back to the list, after which the second row should show
        // 江苏省南京市 joined with the new street.
        shadowOf(a).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        await(() -> {
            shadowOf(reloaded).populateItems();
            return "江苏省南京市中山路2号".equals(text(reloaded, 1, R.id.roadAccess));
        });
    }

    @Test
    public void deletesAnAddressNotCertified() {
        ListView lv = list(2);
        // The long-click listener is called directly on the first row, r1, which is not certified.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirm_delete_building), shadowOf(d).getMessage().toString());
        // Confirming deletes r1; list(1) then waits until one address and the footer remain.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(1);
        assertNull(Store.first("address", "roadId", "r1"));
    }

    @Test
    public void footerOpensTheNewAddressForm() {
        ListView lv = list(2);
        // Index 2 is the footer, after the two addresses.
        lv.getChildAt(2).performClick();
        assertEquals(NewRoadAccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
