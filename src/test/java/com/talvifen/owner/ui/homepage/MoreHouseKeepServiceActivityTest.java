package com.talvifen.owner.ui.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talvifen.AppTest;
import com.talvifen.dialog.BaseDialog;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreHouseKeepServiceActivityTest extends AppTest {
    /** J-home-28: a community with smart houses shows smart home; without the app it offers its download. */
    @Test
    public void smartHomeOffersTheAppDownload() {
        PublicFunction.setPrefString("default_project_id", "101");
        MoreHouseKeepServiceActivity a = Robolectric.buildActivity(MoreHouseKeepServiceActivity.class).setup().get();
        await(() -> a.findViewById(R.id.smarthome_layout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.smarthome_layout).performClick();
        BaseDialog d = (BaseDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://d.ulife.com.cn/TaiChuan_UHome_Users.apk", view.getDataString());
    }

    /** J-home-28: a community without smart houses hides the entry. */
    @Test
    public void noSmartHousesHidesTheEntry() {
        PublicFunction.setPrefString("default_project_id", "102");
        MoreHouseKeepServiceActivity a = Robolectric.buildActivity(MoreHouseKeepServiceActivity.class).setup().get();
        await(() -> a.findViewById(R.id.smarthome_layout).getVisibility() == View.GONE);
    }
}
