/*
 * Checks the phone book opened from the housekeeper tab after a login. It starts with three
 * entries, and a name search narrows them to one. Choosing a category means building
 * CommunityActivity from the captured intent, clicking its first entry and handing its result
 * intent back with receiveResult, which reloads the list to two entries. Finally a row's call
 * button starts an ACTION_DIAL intent.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.CommunityActivity;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OftenPhoneActivityTest extends AppTest {
    /** The 管家 tab's phone book; search by name, pick a category, dial. */
    @Test
    public void phoneBookByNameAndCategory() {
        Ui.login();
        Intent in = Ui.housekeeper(R.id.phone_layout);
        assertEquals(OftenPhoneActivity.class.getName(), in.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(OftenPhoneActivity.class, in).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        await(() -> lv.getAdapter().getCount() == 3);

        ((EditText) a.findViewById(R.id.etSearch)).setText("医院");
        // The search runs when tvSearch is clicked, not when the text changes.
        a.findViewById(R.id.tvSearch).performClick();
        await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("020-11110002", Ui.text(lv.getAdapter().getView(0, null, lv), R.id.phone));

        a.findViewById(R.id.rightLayout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        Activity c = Robolectric.buildActivity(CommunityActivity.class, pick).setup().get();
        ListView cl = c.findViewById(R.id.listView);
        // The community list loads asynchronously, so the test waits for its two entries before
        // clicking the first.
        await(() -> cl.getAdapter() != null && cl.getAdapter().getCount() == 2);
        cl.performItemClick(cl.getAdapter().getView(0, null, cl), 0, 0);
        // receiveResult delivers the picker's result intent to the phone book as Android would on
        // return. Without it the list would stay filtered to the search result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        await(() -> lv.getAdapter().getCount() == 2);
        assertEquals("物业服务中心", Ui.text(lv.getAdapter().getView(0, null, lv), R.id.name));

        lv.getAdapter().getView(0, null, lv).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-11110001", dial.getDataString());
    }
}
