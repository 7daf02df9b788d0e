/*
 * Tests the home screen's slide carousel with a community stored. The first slide must show its
 * picture, and tapping it opens the goods detail for g1. The second slide, built straight from the
 * adapter, opens the web page screen with its link.
 */
package com.talvifen.owner.ui.adapter;

import android.content.Intent;
import android.widget.ImageView;

import com.talvifen.AppTest;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The slide shows its picture; a goods slide opens the goods detail; a link slide opens its page. */
public class CarouselAdapterTest extends AppTest {
    @Test
    public void slideOpensItsTarget() {
        // The main screen is set up with community 101 stored, as after a community is chosen.
        PublicFunction.setPrefString("default_project_id", "101");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewFlow flow = a.findViewById(R.id.viewflow);
        // Slides arrive asynchronously, and no slide is selected until they do.
        await(() -> flow.getSelectedView() != null);
        ImageView picture = flow.getSelectedView().findViewById(R.id.imgView);
        // Waits for the image view to get its picture before tapping.
        await(() -> showsPicture(picture));
        flow.getSelectedView().performClick();
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The goods id travels in extra_prefix.
        assertEquals("g1", goods.getStringExtra("extra_prefix"));

        // The second slide's view is built by the adapter at position 1 and clicked directly,
        // without scrolling the flow.
        flow.getAdapter().getView(1, null, flow).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // For a link slide, the same extra holds the full page URL.
        assertEquals("http://service.example/qpi/page/notice.html", page.getStringExtra("extra_prefix"));
    }
}
