/*
 * Tests the list of a user's houses: showing certification status, deleting a pending house by
 * long press, picking a certified one in pick mode, and closing the list from the result screen.
 * Before each test the user id is set to ua, and a certification request for house h2 is posted
 * through the app's parser. The list then shows one certified and one pending house.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.RoadAccess;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthRoadAccessActivityTest extends AppTest {
    /** User ua: a delivery address (r1), a certified house (r2) and a house sent for certification, as its form posts it. */
    @Before
    public void loggedIn() throws Exception {
        // The preference user id must match the owenId posted below, or the posted house would not
        // appear in this user's list.
        PublicFunction.setPrefString("userId", "ua");
        java.util.Map<String, String> f = new java.util.HashMap<>();
        f.put("owenId", "ua");
        f.put("houseInfoId", "h2");
        f.put("propertyId", "1");
        f.put("regName", "王五");
        f.put("regNumber", "13800000002");
        // Only the request's effect on the store is needed, so the response is closed unread.
        new com.talvifen.util.ParseTool().getUrlDataOfPost("http://owner-api.example/qpi/rest/crmServiceInfo/authOwenerLocation", f, -1).close();
    }

    private static ListView list(Activity a, int rows) {
        ListView lv = (ListView) a.findViewById(R.id.listView);
        // The adapter also counts a footer, so a list of n houses reports n + 1 items.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1); // + the footer
        // populateItems lays out the children so getChildAt returns rows without a real draw pass.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String status(ListView lv, int row) {
        // Reads the isAuth label of an on-screen child, so the items must have been populated
        // first.
        return ((TextView) lv.getChildAt(row).findViewById(R.id.isAuth)).getText().toString();
    }

    @Test
    public void listsTheHousesAndDeletesOneNotCertified() {
        Activity a = Robolectric.buildActivity(AuthRoadAccessActivity.class).setup().get();
        // Two houses are listed, because the delivery address r1 is left out.
        ListView lv = list(a, 2); // not the delivery address
        assertEquals("(已认证)", status(lv, 0));
        assertEquals("(认证中)", status(lv, 1));
        // Long-pressing row 1, the pending house, asks for confirmation before deleting.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirm_delete_building), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the list to shrink to one house plus the footer.
        list(a, 1);
        assertNull(Store.first("address", "houseInfoId", "h2"));
    }

    @Test
    public void pickModeReturnsOnlyACertifiedAddress() {
        Activity a = Robolectric.buildActivity(AuthRoadAccessActivity.class,
                new Intent().putExtra("mIsTakePro", true)).setup().get();
        ListView lv = list(a, 2);
        // In pick mode, clicking the pending house leaves the screen open; only clicking the
        // certified row 0 finishes it and returns RoadAccess r2.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertTrue(!a.isFinishing());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertTrue(a.isFinishing());
        assertEquals("r2", ((RoadAccess) shadowOf(a).getResultIntent().getSerializableExtra("RoadAccess")).getRoadId());
    }

    @Test
    public void certificationResultLookClosesTheAddressList() {
        Activity list = Robolectric.buildActivity(AuthRoadAccessActivity.class).setup().get();
        Activity result = Robolectric.buildActivity(AuthRoadAccessResultActivivty.class).setup().get();
        result.findViewById(R.id.look_order).performClick();
        // Pending main looper tasks are run so the work queued by the click has finished before
        // both activities are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
        assertTrue(list.isFinishing());
    }
}
