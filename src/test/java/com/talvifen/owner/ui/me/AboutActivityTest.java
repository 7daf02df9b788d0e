/*
 * Covers the about screen: dialing the hotline, checking for updates against the version table,
 * and opening the company information page. Storage write permission is granted before each
 * activity is built. The second test raises the stored version before setup, so the update check
 * opens the update dialog instead of showing the up-to-date toast.
 */
package com.talvifen.owner.ui.me;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.dialog.BaseDialog;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTest {
    /** The hotline dials; "check update" says the version is current; the company page opens. */
    @Test
    public void hotlineUpdateCheckAndCompanyInfo() {
        // Write permission is granted before setup, so the screen starts as it would once the user
        // has allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("020-00000000", ((TextView) a.findViewById(R.id.cooper_hotline_phone)).getText().toString());
        a.findViewById(R.id.cooper_hotline_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // The dial intent carries the number shown in the text view, behind the tel scheme.
        assertEquals("tel:020-00000000", dial.getDataString());

        a.findViewById(R.id.update_layout).performClick();
        // The update check answers asynchronously, so the latest toast text is polled until it
        // matches.
        await(() -> "当前版本是最新版本，不需要更新！".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.propert_company_info_layout).performClick();
        // Only the target class of the started intent is checked, not its extras.
        assertEquals(PropertyCompanyInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A newer version on the server is offered for update. */
    @Test
    public void offersNewerVersion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first version row is set to 1_0_1 before the activity exists, so its update check
        // sees a newer version.
        Store.table("version").get(0).put("version", "1_0_1");
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.update_layout).performClick();
        // The offer is expected as a BaseDialog; waiting on that type tells it apart from any
        // other alert.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("新版本号：1_0_1"));
    }
}
