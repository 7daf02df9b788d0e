/*
 * Builds XSlideDelListView in an activity over a three-row ArrayAdapter whose remove listener
 * deletes the row at the given position. It then feeds the list a down, two moves and an up by
 * hand. Frames are drawn in a loop so the list's scroll animation advances until the adapter
 * shrinks.
 */
package com.renbetor.apps.xlibrary.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.talvifen.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class XSlideDelListViewTest extends AppTest {
    /** A row dragged left past a third of the width slides off and is removed. */
    @Test
    public void swipeDeletesRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSlideDelListView list = new XSlideDelListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("一号楼", "二号楼", "三号楼")));
        list.setAdapter(adapter);
        list.setRemoveListener(i -> adapter.remove(adapter.getItem(i)));
        activity.setContentView(list);
        // Runs the pending layout so child rows and the list width exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Five pixels below the second row's top lands inside row index 1.
        int y = list.getChildAt(1).getTop() + 5;
        long down = SystemClock.uptimeMillis();
        int w = list.getWidth();
        // The drag starts 10 px from the right edge, moves 20 px left, then ends 30 px left of a
        // third of the width, past the removal threshold.
        float[] xs = {w - 10, w - 30, w / 3f - 30};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All events share one down time and are 400 ms apart; Math.min reuses the last x for
            // the UP.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400L * i, actions[i], xs[Math.min(i, 2)], y, 0));
        }
        View screen = activity.getWindow().getDecorView();
        // One bitmap is reused for every frame drawn in the loop below.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(new Canvas(frame)); // a frame: the list's computeScroll moves the sliding row
            return adapter.getCount() == 2;
        });
        // The first and third rows remain in order, which shows that index 1 was the one removed.
        assertEquals(Arrays.asList("一号楼", "三号楼"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
    }
}
