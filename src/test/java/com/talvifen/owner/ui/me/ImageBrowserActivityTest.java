/*
 * Tests the full-screen photo browser: the page counter follows the pager, and in delete mode
 * removing every photo finishes the screen and returns the removed photos. photos builds the list
 * passed in the intent, giving each photo type 2 and its own file id.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.OFile;
import com.talvifen.view.ImageShowViewPager;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageBrowserActivityTest extends AppTest {
    private static ArrayList<OFile> photos(int n) {
        ArrayList<OFile> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            OFile f = new OFile();
            f.setType(2);
            f.setFilePath("http://service.example:5903/FileUploadAndDownloadServlet?fileid=f" + i);
            list.add(f);
        }
        return list;
    }

    @Test
    public void swipingShowsThePageNumber() {
        Activity a = Robolectric.buildActivity(ImageBrowserActivity.class,
                new Intent().putExtra("photos", photos(3)).putExtra("position", 0)).setup().get();
        ImageShowViewPager pager = a.findViewById(R.id.image_pager);
        // Moving to index 2 of 3 shows 3/3, because the counter counts from one.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) a.findViewById(R.id.page_number)).getText().toString());
    }

    @Test
    public void deletingEveryPhotoHandsThemBack() {
        Activity a = Robolectric.buildActivity(ImageBrowserActivity.class, new Intent().putExtra("photos", photos(2))
                .putExtra("mCanDelete", true).putExtra("position", 1)).setup().get();
        // rightLayout deletes the current photo; starting at position 1 of two photos, one photo
        // remains after the first click.
        a.findViewById(R.id.rightLayout).performClick();
        assertEquals(1, ((ImageShowViewPager) a.findViewById(R.id.image_pager)).getAdapter().getCount());
        a.findViewById(R.id.rightLayout).performClick();
        // Deleting the last photo finishes the screen with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<?> removed = (List<?>) shadowOf(a).getResultIntent().getSerializableExtra("photos");
        // The photos extra in the result holds both removed photos.
        assertEquals(2, removed.size());
    }
}
