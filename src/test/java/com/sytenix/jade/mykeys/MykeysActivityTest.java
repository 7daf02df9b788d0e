package com.sytenix.jade.mykeys;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenix.jade.JadeTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MykeysActivityTest extends JadeTest {
    private ListView keys(MykeysActivity a) {
        ListView lv = a.findViewById(R.id.listview);
        shadowOf(lv).populateItems();
        return lv;
    }

    @Test
    public void certifiedOwnerSeesTwoKeys() {
        assertEquals("ok", register("u1", HOUSE));
        ListView lv = keys(Robolectric.setupActivity(MykeysActivity.class));
        assertEquals(2, lv.getChildCount());
        assertEquals("翠湖花园 东门", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_key_name)).getText().toString());
        assertEquals("翠湖花园 1栋单元门", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_key_name)).getText().toString());
        assertEquals("101", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_key_room)).getText().toString());
    }

    @Test
    public void openingIsReportedAndShowsNoticeWithAdvert() {
        register("u1", HOUSE);
        ListView lv = keys(Robolectric.setupActivity(MykeysActivity.class));
        lv.getChildAt(1).findViewById(R.id.bt_open_door).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.table("jade_opens").size());
        assertEquals("DH0002", Store.table("jade_opens").get(0).get("pid"));
        assertEquals("0", Store.table("jade_opens").get(0).get("state"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("停水通知", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_adv).getVisibility());
    }
}
