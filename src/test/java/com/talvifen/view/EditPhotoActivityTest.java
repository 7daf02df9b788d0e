/*
 * Writes a 100 by 100 PNG to the cache directory and opens EditPhotoActivity on its path. It draws
 * one stroke on the GraffitiView with down, move and up events, then taps save. The result must be
 * RESULT_OK with a newPath extra that names a non-empty file.
 */
package com.talvifen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditPhotoActivityTest extends AppTest {
    @Test
    public void aDrawnPhotoIsSavedAndItsPathReturned() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity a = Robolectric.buildActivity(EditPhotoActivity.class, new Intent().putExtra("path", src.getPath())).setup().get();
        GraffitiView g = a.findViewById(R.id.graffitiview);
        // All three events share down time t and are spaced 10 ms apart, tracing a stroke from
        // (10,10) to (60,60) before the finger lifts.
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 60, 0));
        a.findViewById(R.id.btn_save).performClick();
        // Save finishes the activity; the result code and Intent are read only after that.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(new File(shadowOf(a).getResultIntent().getStringExtra("newPath")).length() > 0);
    }
}
