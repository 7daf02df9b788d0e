/*
 * Drives the new-address form end to end: the form is filled and refused while no area is chosen,
 * then the area picker is built from the intent the form started, walked from province to city,
 * and its result is handed back to the form. After the second submit, the saved row is read back
 * from the back-end Store by user id.
 */
package com.talvifen.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.me.ChooseAreaForRoadAccessActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import backend.Store;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static com.talvifen.owner.ui.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewRoadAccessActivityTest extends AppTest {
    @Before
    public void loggedIn() {
        // The form reads the logged-in user from this preference, and the saved row is looked up
        // by the same id "ua".
        PublicFunction.setPrefString("userId", "ua");
    }

    @Test
    public void addsAnAddress() {
        NewRoadAccessActivity a = Robolectric.buildActivity(NewRoadAccessActivity.class).setup().get();
        type(a, R.id.name, "李四");
        type(a, R.id.tel, "13900000007");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(a.getString(com.baidu.navisdk.R.id.bnav_rg_btn_zoom_in), toast()); // no area chosen yet
        a.findViewById(R.id.area_property_layout).performClick();
        // Robolectric does not start the picker, so the test takes the started intent and builds
        // the picker from it; the same intent later carries the result back.
        Intent pick = shadowOf(a).getNextStartedActivity();
        Activity area = Robolectric.buildActivity(ChooseAreaForRoadAccessActivity.class, pick).setup().get();
        ListView lv = (ListView) area.findViewById(R.id.listView);
        // The province level loads asynchronously, so the test waits for its two entries before
        // clicking.
        await(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 0, 0); // 江苏省
        // The city level also has two entries, so the first item's text is what tells the levels
        // apart.
        await(() -> lv.getAdapter().getCount() == 2 && "南京市".equals(lv.getAdapter().getItem(0)));
        lv.performItemClick(null, 1, 1); // 苏州市
        // Choosing a city closes the picker, which sets the result code and intent read below.
        assertEquals(true, area.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        type(a, R.id.address, "人民路8号");
        a.findViewById(R.id.btn_submit).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Index 2 is the third address stored for ua, which is the new one only if two were there
        // before.
        Map<String, Object> row = Store.where("address", "userId", "ua").get(2);
        assertEquals("c2", row.get("cityId"));
        // The full address joins province, city and the typed street: 江苏省 + 苏州市 + 人民路8号.
        assertEquals("江苏省苏州市人民路8号", row.get("fullAddress"));
        assertEquals("李四", row.get("contactName"));
    }
}
