/*
 * Opens the review list for business m1 with type 1 and checks the second review's author, text
 * and star rating.
 */
package com.talvifen.owner.ui.neighborhood;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommentListActivityTest extends AppTest {
    @Test
    public void aBusinesssReviewsWithTheirStars() {
        Activity a = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("extra_prefix", "m1").putExtra("type", 1)).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // Reviews load asynchronously, so the test waits until both are in the adapter.
        await(() -> lv.getAdapter().getCount() == 2);
        View second = lv.getAdapter().getView(1, null, lv);
        assertEquals("李四", ((TextView) second.findViewById(R.id.name)).getText().toString());
        assertEquals("价格略贵", ((TextView) second.findViewById(R.id.comment_content)).getText().toString());
        // The star layout exposes its rating as content description, so three stars read as "3".
        assertEquals("3", second.findViewById(R.id.starLayout).getContentDescription());
    }
}
