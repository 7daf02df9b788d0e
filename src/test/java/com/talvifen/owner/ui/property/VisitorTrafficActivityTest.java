/*
 * Exercises the visitor pass screen. One test types a name, picks the use count, valid days and
 * purpose from action sheets through Ui.sheet, and creates the pass. It then checks the stored
 * Store row and the shown details, and shares the result to QQ. The other test taps create with no
 * name and expects a reminder toast with nothing stored. Ui.login seeds user u1 first, and the
 * stored pass is looked up by that owner.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.Store;

public class VisitorTrafficActivityTest extends AppTest {
    /** A pass for two uses: the stand-in holds it, the screen shows it with its QR code; share offered. */
    @Test
    public void createsAPassAndShowsItsCode() {
        Ui.login();
        // The screen is opened from the more-services row, so it gets exactly the Intent that row
        // sends.
        Intent in = Ui.more(R.id.visitors_layout);
        Activity a = Robolectric.buildActivity(VisitorTrafficActivity.class, in).setup().get();
        ((EditText) a.findViewById(R.id.visitor_name)).setText("李四");
        a.findViewById(R.id.select_number_layout).performClick();
        Ui.sheet("2");
        a.findViewById(R.id.valid_days_layout).performClick();
        Ui.sheet("1");
        a.findViewById(R.id.visit_matter_layout).performClick();
        // The test waits for this item to appear in the latest dialog before tapping it; the other
        // two sheets are tapped at once.
        await(() -> Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "快递送货") != null);
        Ui.sheet("快递送货");
        a.findViewById(R.id.pass_create_button).performClick();
        View shown = a.findViewById(R.id.created_infor);
        await(() -> shown.getVisibility() == View.VISIBLE);
        Map<String, Object> pass = Store.first("visitPass", "ownerId", "u1");
        // houseInfoId b1 and the address shown come from the owner's house data in the Store, not
        // from anything typed on this screen.
        assertEquals("b1", pass.get("houseInfoId"));
        // The use count picked as 2 is shown with a unit suffix after it.
        assertEquals("2次", Ui.text(a.getWindow().getDecorView(), R.id.will_use_number));
        assertEquals("李四", Ui.text(a.getWindow().getDecorView(), R.id.visit_name));
        assertEquals("阳光花园 1栋 101", Ui.text(a.getWindow().getDecorView(), R.id.visit_addr));
        await(() -> ((ImageView) a.findViewById(R.id.visit_qrcode)).getDrawable() != null);

        a.findViewById(R.id.share_button).performClick();
        // After QQ is picked from the share sheet, the latest toast must be submit_success_text.
        Ui.sheet(a.getString(R.string.share_qq)); // the share stand-in takes the code's picture; no "no picture" toast
        assertEquals(a.getString(R.string.submit_success_text), Ui.toast());
    }

    @Test
    public void anEmptyVisitorNameIsRefused() {
        Ui.login();
        Activity a = Robolectric.buildActivity(VisitorTrafficActivity.class).setup().get();
        a.findViewById(R.id.pass_create_button).performClick();
        assertEquals(a.getString(R.string.visitor_name_remind), Ui.toast());
        // The refusal happens before any write, so the visitPass table stays empty.
        assertTrue(Store.table("visitPass").isEmpty());
    }
}
