/*
 * Tests the form that registers a house for owner certification: project, customer type, name,
 * phone, building and room are filled in, then submitted. fill drives each picker in order and
 * hands the project and customer screens' answers back through receiveResult. It uses the room row
 * the test gives it. Room 1 is stored in the address table and leads to the add-address web
 * screen; room 0 is refused with the already-exists toast.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.RoadAccess;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static com.talvifen.owner.ui.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AuthOwenerLocationActivityTest extends AppTest {
    /** Opens a two-column picker, waits for the right column and takes its row. */
    private static void pick(Activity a, int layout, int row, int rows) {
        a.findViewById(layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView right = (ListView) d.findViewById(R.id.listviewright);
        // The right column fills asynchronously after the dialog opens, so its row count is
        // awaited before the click.
        await(() -> right.getAdapter().getCount() == rows);
        right.performItemClick(null, row, row);
    }

    private Activity fill(int room) {
        // The user id is set in preferences before setup, so the form submits as u1.
        PublicFunction.setPrefString("userId", "u1");
        Activity a = Robolectric.buildActivity(AuthOwenerLocationActivity.class).setup().get();
        RoadAccess project = new RoadAccess();
        project.setProjectId("101");
        project.setProjectName("阳光花园");
        a.findViewById(R.id.project_layout).performClick();
        // The project picker is not built; a RoadAccess for project 101 is returned directly as
        // its result.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("project", project)); // CommunityActivity's answer
        a.findViewById(R.id.customer_property_layout).performClick();
        Intent toCustomer = shadowOf(a).getNextStartedActivity();
        Activity customer = Robolectric.buildActivity(CustomerActivity.class, toCustomer).setup().get();
        ListView kinds = (ListView) customer.findViewById(R.id.listView);
        await(() -> kinds.getAdapter().getCount() == 3);
        kinds.performItemClick(null, 0, 0);
        // The customer screen's own result code and intent are forwarded, so the form shows the
        // kind picked at row 0.
        shadowOf(a).receiveResult(toCustomer, shadowOf(customer).getResultCode(), shadowOf(customer).getResultIntent());
        assertEquals("业主", ((TextView) a.findViewById(R.id.customer_property)).getText().toString());
        type(a, R.id.name, "张三");
        type(a, R.id.tel, "13800000001");
        // The building column has one row and the room column two; the room index passed in
        // decides which of the two outcomes follows.
        pick(a, R.id.layout_building_cell, 0, 1);
        assertEquals("1栋1单元", ((TextView) a.findViewById(R.id.building_cell)).getText().toString());
        pick(a, R.id.layout_floor_room, room, 2);
        a.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    @Test
    public void registersAHouseForCertification() {
        Activity a = fill(1);
        await(a::isFinishing);
        assertEquals(AddAuthRoadAccessActivityH5.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The submitted house is stored under house h2 with user u1.
        assertEquals("u1", Store.first("address", "houseInfoId", "h2").get("userId"));
    }

    @Test
    public void aHouseAlreadyCertifiedIsRefused() {
        Activity a = fill(0);
        // Room 0 is refused with the already-exists toast instead of finishing the form.
        await(() -> a.getString(R.string.house_already_exists).equals(toast()));
    }
}
