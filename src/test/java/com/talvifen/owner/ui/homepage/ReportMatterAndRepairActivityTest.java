/*
 * Drives the repair report screen starting from the home tab. open walks MainActivity's
 * housekeeper tab through MoreHouseKeepServiceActivity to MaintainReportActivity, chooseAddress
 * picks a row in AuthRoadAccessActivity, and answer hands a started screen's result back to its
 * caller. The main test adds a photo, chooses an address and submits, then follows the result
 * screen to the report list and checks the stored order, attachment and file, and finally the 服务订单
 * list. The other tests show that submitting without an address stores nothing, and that the
 * complaint tab stores serviceType "1".
 */
package com.talvifen.owner.ui.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.image.selector.ImageSelectorActivity;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.owner.ui.me.FeedbackActivity;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.owner.ui.me.OrderActivityTest;
import com.talvifen.owner.ui.me.ServiceOrderActivity;
import com.talvifen.owner.ui.property.MaintainReportActivity;
import com.talvifen.owner.ui.property.MaintainSubmitResultActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Report a repair with a photo and an authorised address; it then shows under 查看报修 (我的报事) and 我 → 服务订单.
 * Entry: 管家 tab → 更多服务 (MoreHouseKeepServiceActivity) → 故障报修.
 */
public class ReportMatterAndRepairActivityTest extends AppTest {
    /**
     * Writes a blank 60×60 PNG so the image selector has a picture to offer in its first grid
     * cell.
     */
    static void photoOnDevice() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "leak.png"))) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Hands the result of the screen the activity started last back to it. */
    static void answer(Activity a, Intent started, Activity screen) {
        // No result is delivered between separately built activities, so the result code and
        // intent are copied from the screen to the activity that started it; started must be the
        // intent that launched that screen.
        shadowOf(a).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static MaintainReportActivity open() {
        MainActivity m = MeTab.main();
        m.findViewById(R.id.tab_housekeeper).performClick();
        // The more-services entry is only present once the housekeeper tab's content is shown, so
        // the test waits for it before clicking.
        await(() -> m.findViewById(R.id.more_service_layout) != null);
        m.findViewById(R.id.more_service_layout).performClick();
        MoreHouseKeepServiceActivity more = MeTab.start(m);
        more.findViewById(R.id.accident_repair_layout).performClick();
        return MeTab.start(more);
    }

    /**
     * addressRow is the list position to pick; the wait below needs more than one row, so picking
     * from a list with a single row would not get past it.
     */
    static void chooseAddress(Activity a, int addressRow) {
        a.findViewById(R.id.llpostaddress).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        AuthRoadAccessActivity auth = Robolectric.buildActivity(AuthRoadAccessActivity.class, pick).setup().get();
        ListView lv = auth.findViewById(R.id.listView);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        // performItemClick receives the row's position as its id as well.
        lv.performItemClick(lv.getAdapter().getView(addressRow, null, lv), addressRow, addressRow);
        answer(a, pick, auth);
    }

    @Test
    public void aRepairWithAPhotoIsPostedAndListedAsAServiceOrder() throws Exception {
        photoOnDevice();
        MaintainReportActivity a = open();
        a.findViewById(R.id.tvtypeofserviceoutdoor).performClick();
        a.findViewById(R.id.addphoto).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        items.getChildAt(1).performClick(); // 从相册选择
        Intent choose = shadowOf(a).getNextStartedActivity();
        // The photo control starts the selector with "imageCount" 3, and this is checked before
        // any photo has been added.
        assertEquals(3, choose.getIntExtra("imageCount", 0));
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, choose).setup().get();
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Selects the first grid cell, where the picture from photoOnDevice appears, then taps the
        // header's first child to confirm the choice.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ((ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        answer(a, choose, selector);
        // One picked picture adds exactly one child to the photo layout.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.photo_layout)).getChildCount());

        chooseAddress(a, 0);
        assertEquals("阳光花园 1栋 101", ((TextView) a.findViewById(R.id.tvpostaddress)).getText().toString());
        ((EditText) a.findViewById(R.id.remarks)).append("楼道灯不亮");
        a.findViewById(R.id.report_matter_and_repair_activity_sub_submit).performClick();
        Intent result = MeTab.next(a);
        assertEquals(MaintainSubmitResultActivity.class.getName(), result.getComponent().getClassName());
        // This flow passes come_from 3 to the result screen, and with that value the screen labels
        // its button "查看报修".
        assertEquals(3, result.getIntExtra("come_from", 0));
        MaintainSubmitResultActivity done = Robolectric.buildActivity(MaintainSubmitResultActivity.class, result).setup().get();
        assertEquals("查看报修", ((TextView) done.findViewById(R.id.look_order)).getText().toString());
        done.findViewById(R.id.look_order).performClick();
        FeedbackActivity reports = MeTab.start(done); // 我的报事 lists it
        ListView rows = reports.findViewById(R.id.listView);
        // Two rows are expected, so the list holds one other report besides the new one; the new
        // report may be in either position, which is why both rows are tested.
        await(() -> rows.getAdapter().getCount() == 2);
        assertTrue(String.valueOf(rows.getAdapter().getItem(0)).endsWith("报修：[修理]楼道灯不亮（待处理）")
                || String.valueOf(rows.getAdapter().getItem(1)).endsWith("报修：[修理]楼道灯不亮（待处理）"));
        Map<String, Object> order = Store.table("serviceOrders").get(0);
        assertEquals("[修理]楼道灯不亮", order.get("remarks"));
        // The repair tab stores serviceType "2"; the complaint test below expects "1".
        assertEquals("2", order.get("serviceType"));
        // The order's attachment points by fileId to a stored file, which shows that the photo
        // upload reached the store.
        Map<String, Object> attachment = Store.first("attachments", "orderId", order.get("orderId"));
        assertNotNull(Store.first("files", "fileId", attachment.get("fileId")));

        ServiceOrderActivity list = MeTab.open(R.id.services_order_layout);
        // The refresh list wraps the real ListView, so the adapter is read through
        // getRefreshableView.
        ListView l = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        await(() -> l.getAdapter().getCount() == 1);
        assertEquals("待处理", OrderActivityTest.text(l.getAdapter().getView(0, null, l), R.id.state));
    }

    @Test
    public void withoutAnAddressNothingIsSent() {
        MaintainReportActivity a = open();
        a.findViewById(R.id.report_matter_and_repair_activity_sub_submit).performClick();
        assertEquals("请选择路址", LoginActivityTest.toast());
        // The empty table shows that the missing address stopped the submit before any order was
        // stored.
        assertEquals(0, Store.table("serviceOrders").size());
    }

    /** The second tab: a complaint is posted as a report (serviceType 1). */
    @Test
    public void aComplaintIsPosted() {
        MaintainReportActivity a = open();
        a.findViewById(R.id.llpraiseandcomplain).performClick();
        // Runs the queued main-looper work so the tab switch finishes and the complaint controls
        // are showing before they are clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.tvtypeofservicecomplain).performClick();
        chooseAddress(a, 0);
        ((EditText) a.findViewById(R.id.remarks)).append("夜间施工噪音");
        a.findViewById(R.id.complaint_or_praise_sub_submit).performClick();
        MeTab.next(a);
        Map<String, Object> order = Store.table("serviceOrders").get(0);
        assertEquals("1", order.get("serviceType"));
        // The regex drops one leading bracketed tag, matching up to the first "]", so
        // "[tag]夜间施工噪音" becomes plain text; the tag itself is not checked.
        assertEquals("夜间施工噪音", ((String) order.get("remarks")).replaceAll("^\\[.*?\\]", ""));
    }
}
