/*
 * Checks OwnerStateJudgement on a blank activity, passing a callback that records each result in
 * auth as user/cell/gate/type. A user with no address gets an alert whose positive button starts
 * AuthRoadAccessActivity. A user whose default address passes the check reaches the callback
 * instead. judge sets the userId pref before building the judgement, because that pref chooses
 * which Store rows are read.
 */
package com.talvifen.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OwnerStateJudgementTest extends AppTest {
    /**
     * Filled only by the callback; JUnit makes a new test instance per test, so each test starts
     * with an empty list.
     */
    private final List<String> auth = new ArrayList<>();

    private Activity judge(String userId) {
        PublicFunction.setPrefString("userId", userId);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Building the object alone starts the check, and the instance is not kept.
        new OwnerStateJudgement(a, (user, cell, gate, type) -> auth.add(user + "/" + cell + "/" + gate + "/" + type), false);
        return a;
    }

    @Test
    public void ownerWithoutAddressIsSentToAddOne() {
        Activity a = judge("u9");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.set_add_address), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthRoadAccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void certifiedDefaultAddressPassesTheCheck() {
        // Moves the default from address r1 to r2, so the check must follow r2, whose values come
        // out as cell1, b1 and type 1.
        Store.first("address", "roadId", "r1").put("isDefault", false);
        Store.first("address", "roadId", "r2").put("isDefault", true);
        judge("ua");
        await(() -> !auth.isEmpty());
        assertEquals("ua/cell1/b1/1", auth.get(0));
    }
}
