/*
 * Checks that the add-certified-address web screen loads the expected page, with the user id and
 * project type from the intent appended as query parameters.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddAuthRoadAccessActivityH5Test extends AppTest {
    /**
     * Builds the given activity with userId u1 and projectType 1 and returns the last URL loaded
     * by its feedback_wv web view.
     */
    static String page(Class<? extends Activity> screen) {
        Intent i = new Intent().putExtra("userId", "u1").putExtra("projectType", "1");
        Activity a = Robolectric.buildActivity(screen, i).setup().get();
        return shadowOf((WebView) a.findViewById(R.id.feedback_wv)).getLastLoadedUrl();
    }

    @Test
    public void opensTheAddCertifiedAddressPage() {
        // source=3 is not in the intent, so the screen appends it itself.
        assertEquals("http://app.example/qpi/page/owner/center/auth/addAddress.html?userId=u1&projectType=1&source=3",
                page(AddAuthRoadAccessActivityH5.class));
    }
}
