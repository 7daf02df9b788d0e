/*
 * Opens OwnerAuthActivity with a RoadAccess for road r1 and submits phone numbers. A full number
 * certifies the address, and the test checks the result code, the toast and the regNumber stored
 * in the back-end. Empty or seven-digit input is refused, each with its own toast.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talvifen.AppTest;
import com.talvifen.model.RoadAccess;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;

public class OwnerAuthActivityTest extends AppTest {
    private Activity open() {
        RoadAccess road = new RoadAccess();
        road.setRoadId("r1");
        // The screen is given the RoadAccess extra. Its roadId r1 is the key the back-end row is
        // found by afterwards.
        return Robolectric.buildActivity(OwnerAuthActivity.class, new Intent().putExtra("roadAccess", road)).setup().get();
    }

    @Test
    public void certifiesAnAddressWithThePhone() {
        Activity a = open();
        ((EditText) a.findViewById(R.id.road_phone)).setText("13800000001");
        a.findViewById(R.id.submit_btn).performClick();
        // The screen finishes only after the submit completes, so the test waits before reading
        // the result code.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.submit_success_text), toast());
        assertEquals("13800000001", Store.first("address", "roadId", "r1").get("regNumber"));
    }

    @Test
    public void emptyOrShortPhoneIsRefused() {
        Activity a = open();
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals(a.getString(R.string.road_phone_not_null), toast());
        ((EditText) a.findViewById(R.id.road_phone)).setText("1380000");
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals(a.getString(R.string.phone_limit), toast());
    }
}
