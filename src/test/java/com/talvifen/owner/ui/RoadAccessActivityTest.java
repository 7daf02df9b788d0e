package com.talvifen.owner.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RoadAccessActivityTest extends AppTest {
    private RoadAccessActivity a;

    @Before
    public void open() {
        PublicFunction.setPrefString("userId", "ua");
        a = Robolectric.buildActivity(RoadAccessActivity.class).setup().get();
    }

    private ListView list(int rows) {
        ListView lv = (ListView) a.findViewById(R.id.listView);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1); // + the footer
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String text(ListView lv, int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsAddressesAndSetsTheDefault() {
        ListView shown = (ListView) a.findViewById(R.id.listView);
        await(() -> shown.getChildCount() == 3); // the screen lays out both addresses and the footer under its title bar
        ListView lv = list(2);
        assertEquals("江苏省南京市中山路1号", text(lv, 0, R.id.roadAccess));
        assertEquals(a.getString(R.string.default_text), text(lv, 0, R.id.default_tv));
        assertEquals("(已认证)", text(lv, 1, R.id.isAuth));
        lv.getChildAt(1).findViewById(R.id.default_tv).performClick();
        await(() -> Boolean.TRUE.equals(Store.first("address", "roadId", "r2").get("isDefault")));
        ListView reloaded = lv;
        await(() -> {
            shadowOf(reloaded).populateItems();
            return "江苏省南京市阳光花园1栋1单元101".equals(text(reloaded, 0, R.id.roadAccess));
        });
        assertEquals(false, Store.first("address", "roadId", "r1").get("isDefault"));
    }

    @Test
    public void deletesAnAddressNotCertified() {
        ListView lv = list(2);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirm_delete_building), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(1);
        assertNull(Store.first("address", "roadId", "r1"));
    }

    @Test
    public void footerOpensTheNewAddressForm() {
        ListView lv = list(2);
        lv.getChildAt(2).performClick();
        assertEquals(NewRoadAccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
