/*
 * Drives the community list screen in the three modes its intent extras choose. With no extra, the
 * user chooses the default community. With mIsChangeComm false, a project is picked for a form.
 * With chooseCMRCategory true, a service-phone category is picked. open builds the screen and
 * waits for the list to fill, and row reads one row's projectName text from the adapter. The tests
 * then check the activity's result, the saved preferences or the stored rows.
 */
package com.talvifen.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.RoadAccess;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityActivityTest extends AppTest {

    /**
     * setup runs create through resume and makes the screen visible. The wait covers the list
     * load, so callers always start with data.
     */
    private ActivityController<CommunityActivity> open(Intent intent) {
        ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class, intent).setup();
        ListView list = c.get().findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() > 0);
        return c;
    }

    private static String row(ListView list, int i) {
        // Passing a null convertView inflates a fresh row view on each call, so any position can
        // be read, whether or not it is on screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.projectName)).getText().toString();
    }

    /** Search by keyword, choose a community: saved, home services stored, main screen opened. */
    @Test
    public void choosesCommunityByKeyword() {
        CommunityActivity a = open(new Intent()).get();
        ListView list = a.findViewById(R.id.listView);
        // Three communities are listed before the search, and "阳光" narrows them to two.
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.etSearch)).setText("阳光");
        a.findViewById(R.id.tvSearch).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        // Row 1 is 阳光新城, so row 0, clicked next, is 阳光花园 with id 101, as the preferences show.
        assertEquals("阳光新城", row(list, 1));

        // A null view is enough, because performItemClick passes position 0 to the item listener.
        list.performItemClick(null, 0, 0);
        await(() -> a.isFinishing());
        assertEquals("101", PublicFunction.getPrefString("default_project_id", ""));
        assertEquals("阳光花园", PublicFunction.getPrefString("default_project_name", ""));
        // The screen finishes with the same -100 result code that a successful login returns in
        // LoginActivityTest.
        assertEquals(-100, shadowOf(a).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // try-with-resources closes the cursor. Choosing the community stores two home service
        // rows.
        try (Cursor c = a.getContentResolver().query(OProvider.HOME_SERVICE_URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    /** A keyword no community has: the app says so. */
    @Test
    public void emptySearchSaysSo() {
        CommunityActivity a = open(new Intent()).get();
        ((EditText) a.findViewById(R.id.etSearch)).setText("不存在");
        a.findViewById(R.id.tvSearch).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(a.getString(R.string.load_fail), text.getText().toString());
    }

    /** Picking a project for a form returns it and saves nothing. */
    @Test
    public void picksProjectForForm() {
        CommunityActivity a = open(new Intent().putExtra("mIsChangeComm", false)).get();
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("翠湖山庄", ((RoadAccess) shadowOf(a).getResultIntent().getSerializableExtra("project")).getProjectName());
        // The empty default shows that picking for a form leaves the default community preference
        // untouched.
        assertEquals("", PublicFunction.getPrefString("default_project_id", ""));
    }

    /** Picking a service-phone category returns its id. */
    @Test
    public void picksPhoneCategory() {
        CommunityActivity a = open(new Intent().putExtra("chooseCMRCategory", true)).get();
        assertEquals("服务电话分类", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Row 1 in category mode returns the id "c2" and finishes the screen.
        assertEquals("c2", shadowOf(a).getResultIntent().getStringExtra("mCMRCategoryId"));
        assertTrue(a.isFinishing());
    }
}
