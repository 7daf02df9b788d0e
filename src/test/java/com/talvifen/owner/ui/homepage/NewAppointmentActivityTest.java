/*
 * Robolectric tests of booking a service through NewAppointmentActivity, opened from
 * ServiceDetailActivity for service s1 with MeTab's helpers. The first test fills the whole form:
 * the type from a bottom sheet, the time from a pop-up window, and two album photos passed through
 * EditPhotoActivity. It also picks a repairman in ChooseMaintainPeopleActivity and a patrol point
 * scanned by MipcaActivityCapture. Submitting must then add a service row to the local cart and
 * store no service order. Each child activity is built from the intent the form started, and
 * ReportMatterAndRepairActivityTest.answer hands its result back. The second test leaves out the
 * repairman and expects a refusal toast.
 */
package com.talvifen.owner.ui.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.image.selector.ImageSelectorActivity;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.view.EditPhotoActivity;
import com.talvifen.zxing.camera.CameraManager;
import com.talvifen.zxing.view.MipcaActivityCapture;
import com.talvifen.zxing.view.MipcaActivityCaptureTest;
import com.velmetec.xjwyowner.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Book a service from its detail page: type, time, two photos (one drawn on), repairman, patrol point. */
public class NewAppointmentActivityTest extends AppTest {
    @After
    public void takeAway() {
        // CameraManager.show holds the frame the camera returns; resetting it to null after each
        // test keeps a frame set by one test from reaching the next.
        CameraManager.show(null);
    }

    static NewAppointmentActivity open() {
        MeTab.main();
        ServiceDetailActivity d = Robolectric.buildActivity(ServiceDetailActivity.class,
                new Intent().putExtra("service", "s1")).setup().get(); // as the 管家 tab's home-service list opens it
        await(() -> d.findViewById(R.id.rootScrollView).getVisibility() == View.VISIBLE); // the service has loaded
        d.findViewById(R.id.appoint).performClick();
        NewAppointmentActivity a = MeTab.start(d);
        await(() -> ((TextView) a.findViewById(R.id.roadAccess)).getText().length() > 0); // the default certified address
        return a;
    }

    /** The view of the window shown last (a pop-up). */
    @SuppressWarnings("unchecked")
    public static android.view.View topWindow() {
        try {
            // WindowManagerGlobal is a hidden platform class that keeps each window's root view in
            // its mViews list, so it is read by reflection. The time picker is a pop-up window
            // that the dialog shadows do not return.
            Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            java.util.List<android.view.View> views = (java.util.List<android.view.View>) f.get(g);
            // The last entry is the window added most recently; with no windows, an empty list
            // makes this throw.
            return views.get(views.size() - 1);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    static void sheetItem(int index) {
        // The sheet's items sit under content, then its first child, then that view's first child,
        // so index is an item's position there: 1 is the album and 2 the indoor-repair type.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0))
                .getChildAt(index).performClick();
    }

    /** Picks the device's photo from the album; the editor opens on it, where it is drawn on or not, and saved. */
    static void addPhoto(NewAppointmentActivity a, boolean draw) {
        a.findViewById(R.id.add).performClick();
        sheetItem(1); // 从相册选择
        Intent choose = shadowOf(a).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, choose).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        // In the selector's root, child 1 is the photo grid and child 0 the control that confirms
        // the selection.
        GridView grid = (GridView) root.getChildAt(1);
        // The adapter builds cell 0 so the click has a view; position 0 is the device photo put
        // there by photoOnDevice.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        root.getChildAt(0).performClick();
        // The selector's result goes back to the form, which then starts the photo editor.
        ReportMatterAndRepairActivityTest.answer(a, choose, selector);
        Intent edit = shadowOf(a).getNextStartedActivity();
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        android.view.View g = editor.findViewById(R.id.graffitiview);
        if (draw) {
            // A single stroke from (5,5) to (40,40) over 20 ms, made of down, move and up events
            // that all share downTime t.
            long t = SystemClock.uptimeMillis();
            g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 40, 0));
        }
        editor.findViewById(R.id.btn_save).performClick();
        // Saving finishes the editor, and its result is handed back only once it is finishing.
        await(editor::isFinishing);
        ReportMatterAndRepairActivityTest.answer(a, edit, editor);
    }

    @Test
    public void theServiceGoesIntoTheCartWithItsPriceTimeAndPhotos() throws Exception {
        ReportMatterAndRepairActivityTest.photoOnDevice();
        NewAppointmentActivity a = open();
        assertEquals("预约", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString()); // the appointment, not the repair form
        await(() -> a.findViewById(R.id.btn_ordercar_submit).getGlobalVisibleRect(new android.graphics.Rect())); // the form fits the screen
        a.findViewById(R.id.appointment_type_layout).performClick();
        sheetItem(2); // 室内报修
        assertEquals("室内报修", ((TextView) a.findViewById(R.id.appointment_type)).getText().toString());
        a.findViewById(R.id.time_layout).performClick();
        topWindow().findViewById(R.id.comfirm).performClick(); // the time pop-up: now + 30 min
        ((EditText) a.findViewById(R.id.remarks)).setText("卫生间漏水");

        addPhoto(a, true);
        addPhoto(a, false);
        // Each photo adds one child view, whether drawn on or not, so two photos give 2.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.photo_layout)).getChildCount());

        a.findViewById(R.id.maintain_people_layout).performClick();
        Intent people = shadowOf(a).getNextStartedActivity();
        ChooseMaintainPeopleActivity chooser = Robolectric.buildActivity(ChooseMaintainPeopleActivity.class, people).setup().get();
        ListView pl = ((PullToRefreshListView) chooser.findViewById(R.id.listView)).getRefreshableView();
        // The chooser lists two repairmen, and the first one is tapped.
        await(() -> pl.getAdapter().getCount() == 2);
        pl.performItemClick(null, 0, 0);
        ReportMatterAndRepairActivityTest.answer(a, people, chooser);
        assertEquals("张师傅", ((TextView) a.findViewById(R.id.maintain_person)).getText().toString());

        a.findViewById(R.id.scan_layout).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // The QR frame is given to the camera once the capture activity is up, and the test waits
        // until the activity has finished.
        CameraManager.show(MipcaActivityCaptureTest.qr("PATROL-0001"));
        await(capture::isFinishing);
        ReportMatterAndRepairActivityTest.answer(a, scan, capture);
        await(() -> "1栋1单元大堂".equals(((TextView) a.findViewById(R.id.scan_text)).getText().toString()));

        // The shown time is read before submitting, because the cart row must store exactly this
        // text.
        String time = ((TextView) a.findViewById(R.id.appointment_time)).getText().toString();
        a.findViewById(R.id.btn_ordercar_submit).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), MeTab.next(a).getComponent().getClassName());
        // Expected row: id s1, the service name, price 80, the chosen time and 2 attachments, in
        // cartService's order.
        assertEquals("s1|家电清洗|80|" + time + "|2", cartService(a));
        assertEquals(0, Store.table("serviceOrders").size()); // no report filed
    }

    /** The service row of the local cart: id|name|price|time|photos kept with it. */
    static String cartService(Activity a) {
        // goods_type 100 selects the cart's service rows, and exactly one must exist.
        Cursor c = a.getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, "goods_type = 100", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String[] v = new String[5];
        int i = 0;
        // The values are read in the order of this array; the last one, order_id, is replaced
        // below by the number of attachments stored under that id.
        for (String col : new String[]{"goods_id", "goods_name", "goods_price", "date", "order_id"}) {
            v[i++] = c.getString(c.getColumnIndex(col));
        }
        c.close();
        // Attachments are linked to the cart row by its order_id, so counting them gives the
        // photos kept with the service.
        Cursor p = a.getContentResolver().query(OProvider.ATTACHMENTS_URI, null, "order_id = ?", new String[]{v[4]}, null);
        v[4] = String.valueOf(p.getCount());
        p.close();
        // For the booking above this gives, for example, "s1|家电清洗|80|" followed by the chosen time
        // and "|2".
        return String.join("|", v);
    }

    @Test
    public void anIndoorRepairWithoutARepairmanIsRefused() {
        // The same form as above, but with no photos, no repairman and no patrol point.
        NewAppointmentActivity a = open();
        a.findViewById(R.id.appointment_type_layout).performClick();
        sheetItem(2);
        a.findViewById(R.id.time_layout).performClick();
        topWindow().findViewById(R.id.comfirm).performClick();
        ((EditText) a.findViewById(R.id.remarks)).setText("卫生间漏水");
        a.findViewById(R.id.btn_ordercar_submit).performClick();
        // The refusal appears as a toast, and no service order is stored.
        assertEquals("维修人员不能为空", LoginActivityTest.toast());
        assertEquals(0, Store.table("serviceOrders").size());
    }
}
