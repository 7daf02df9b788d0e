/*
 * Tests where the launch screen goes next. With the app current and no community stored, it opens
 * the community list; with one stored, it opens the main screen. When the back-end's version table
 * holds a newer version, it offers an update: accepting starts the package installer, or, when the
 * file is missing, shows the error and goes on. The storage permission is granted before each
 * test, and one test denies it to check that the screen closes.
 */
package com.talvifen.owner.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTest {

    @Before
    public void grant() {
        // Granted up front so the screen does not stop to ask, except in the test that denies it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits for the screen's next started activity and returns its intent; the one-element array
     * lets the lambda keep what it saw.
     */
    private static Intent next(WelcomeActivity a) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Up to date and no community stored: the community list opens; with one stored, the main screen. */
    @Test
    public void goesOnToCommunityOrMain() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(CommunityActivity.class.getName(), next(a).getComponent().getClassName());

        // With a default community stored, a second launch goes to the main screen.
        PublicFunction.setPrefString("default_project_id", "101");
        WelcomeActivity b = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(b).getComponent().getClassName());
    }

    /** A newer version is offered; "update now" downloads it with progress and opens the installer. */
    @Test
    public void downloadsOfferedUpdate() {
        Map<String, Object> v = Store.table("version").get(0);
        // Raising the back-end's version to 1_0_1 makes it newer than the app, so the offer dialog
        // appears.
        v.put("version", "1_0_1");
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1_0_1"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is started with ACTION_VIEW and the APK MIME type.
        Intent install = next(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** An update whose download fails says why and goes on into the app; nothing is installed. */
    @Test
    public void failedUpdateDownloadGoesOn() {
        Map<String, Object> v = Store.table("version").get(0);
        v.put("version", "1_0_1");
        // The back-end does not serve this path, so the download fails with a 404 that the toast
        // reports.
        v.put("filePath", "apk/gone.apk");
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the failure the app continues as if there were no update; with no community
        // stored, that means the community list.
        assertEquals(CommunityActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
    }

    /** Without the storage permission the app asks for it and closes when refused. */
    @Test
    public void closesWhenStorageRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The permission result below must carry this same request code for the screen to act on
        // it.
        assertEquals(20, shadowOf(a).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        a.onRequestPermissionsResult(20, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertTrue(a.isFinishing());
    }
}
