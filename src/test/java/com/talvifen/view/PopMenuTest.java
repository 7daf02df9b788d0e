/*
 * Builds a PopMenu with three CustomMenu items on a blank activity and shows it under a button. It
 * reads the popup back as Robolectric's latest PopupWindow. Tapping the second row must hand that
 * row's view to the listener and close the window.
 */
package com.talvifen.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.CustomMenu;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat's custom menu pops up its items; the picked row goes to the listener and the menu closes. */
public class PopMenuTest extends AppTest {
    @Test
    public void pickedRowGoesToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        // The anchor has to be in the activity's window before showAsDropDown can place the popup
        // under it.
        activity.setContentView(anchor);
        PopMenu menu = new PopMenu(activity);
        // A one-slot array lets the lambda store the clicked view, since a lambda can't assign a
        // local variable.
        View[] picked = new View[1];
        menu.setOnItemClickListener(v -> picked[0] = v);
        for (String name : new String[]{"搜索", "视频", "赞一下我们"}) {
            CustomMenu item = new CustomMenu();
            item.setName(name);
            menu.addItem(item);
        }
        menu.showAsDropDown(anchor);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());

        ListView list = window.getContentView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 must show the second name added, so the items keep their insertion order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("视频", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // Position 1 and id 1 are passed; View.equals is identity, so the listener must receive
        // this very view.
        list.performItemClick(row, 1, 1);
        assertEquals(row, picked[0]);
        assertFalse(window.isShowing());
    }
}
