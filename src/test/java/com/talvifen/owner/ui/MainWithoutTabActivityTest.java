/*
 * Opens the screen without tabs, waits for the home page's viewflow, then sends the
 * login_is_conflict broadcast through the application and expects a BaseDialog carrying the
 * login_conflictly message.
 */
package com.talvifen.owner.ui;

import android.content.Intent;

import com.talvifen.AppTest;
import com.talvifen.dialog.BaseDialog;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** The screen without tabs holds the home page; a login conflict logs out and says so. */
public class MainWithoutTabActivityTest extends AppTest {
    @Test
    public void showsHomeAndReportsLoginConflict() {
        MainWithoutTabActivity a = Robolectric.buildActivity(MainWithoutTabActivity.class).setup().get();
        // The viewflow exists once the home page is in place, so the broadcast reaches a fully
        // built screen.
        await(() -> a.findViewById(R.id.viewflow) != null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("login_is_conflict"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
        assertEquals(a.getString(R.string.login_conflictly),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
