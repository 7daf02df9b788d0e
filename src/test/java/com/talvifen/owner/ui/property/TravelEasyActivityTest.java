/*
 * Checks that the travel row on the housekeeper tab opens a WebView screen. That screen must load
 * the travel page for project 101 with JavaScript turned on. findWebView walks the window's view
 * tree depth-first to reach the WebView.
 */
package com.talvifen.owner.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TravelEasyActivityTest extends AppTest {
    /** The 管家 tab's travel row opens the community's travel page with scripts on. */
    @Test
    public void opensTheTravelPage() {
        PublicFunction.setPrefString("default_project_id", "101");
        // Ui.housekeeper builds the main screen, taps the tab and then the row, and returns the
        // Intent that the tap started.
        Intent in = Ui.housekeeper(R.id.travel_easy_layout);
        TravelEasyActivity a = Robolectric.buildActivity(TravelEasyActivity.class, in).setup().get();
        WebView w = (WebView) findWebView(a.getWindow().getDecorView());
        // The project id stored in prefs must end up as the projectId query value of the loaded
        // URL.
        assertEquals("http://property.example/qpi/page/ebei/ownerWeixin/housekeeper/travel.html?projectId=101",
                shadowOf(w).getLastLoadedUrl());
        assertTrue(w.getSettings().getJavaScriptEnabled());
    }

    private static android.view.View findWebView(android.view.View v) {
        // Depth-first search that returns the first WebView found; a leaf that is not a WebView,
        // or a group holding none, gives null.
        if (v instanceof WebView) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
