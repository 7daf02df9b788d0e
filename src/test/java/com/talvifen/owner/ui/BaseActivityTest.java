/*
 * Exercises behaviour that BaseActivity gives every screen, using CommunityActivity: the custom
 * toast layout, the loading dialog raised by a list request, and the update offer raised by a
 * broadcast.
 */
package com.talvifen.owner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.dialog.FlippingLoadingDialog;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every screen shares, seen on the community screen. */
public class BaseActivityTest extends AppTest {

    @Test
    public void showsLoadingDialogThenCustomToast() {
        // With the phone category table empty, the chooseCMRCategory mode has nothing to list and
        // shows the no-data toast.
        Store.table("phoneCategory").clear();
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class,
                new Intent().putExtra("chooseCMRCategory", true)).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from R.id.toast_text rather than from
        // ShadowToast's plain text.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("暂时没有数据", text.getText().toString());

        // A second screen in default mode: its list request raises a FlippingLoadingDialog, which
        // must be dismissed once the data has arrived.
        Robolectric.buildActivity(CommunityActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof FlippingLoadingDialog);
        await(() -> shadowOf(loading).hasBeenDismissed());
    }

    @Test
    public void offersUpdateOnBroadcast() {
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // The list is loaded first, so the alert dialog fetched after the broadcast is the update
        // offer.
        await(() -> list.getAdapter().getCount() > 0);
        a.sendBroadcast(new Intent("has.new.version.unread").putExtra("url", "http://service.example:5906/qpi/apk/owner.apk"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.updated_content_of_version), shadowOf(offer).getTitle().toString());
        // Confirming the offer must start the install activity with the package-archive type,
        // leave loading_process at 100 and close the offer.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        assertEquals(100, BaseActivity.loading_process);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
