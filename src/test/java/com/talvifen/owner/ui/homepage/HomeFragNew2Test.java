package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J-home-2: the home tab shows the community, the banner, two boutique goods and two featured tiles. */
public class HomeFragNew2Test extends AppTest {
    @Test
    public void homeTabShowsBannerGoodsAndFeatured() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("default_project_name", "阳光花园");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("阳光花园", ((TextView) a.findViewById(R.id.tv_project)).getText().toString());
        ViewFlow flow = a.findViewById(R.id.viewflow);
        await(() -> flow.getAdapter() != null && a.findViewById(R.id.iv_jingping2).hasOnClickListeners()
                && a.findViewById(R.id.iv_recommend2).hasOnClickListeners());

        a.findViewById(R.id.iv_jingping2).performClick();
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("g2", goods.getStringExtra("extra_prefix"));

        a.findViewById(R.id.iv_recommend1).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://service.example/qpi/page/culture.html", page.getStringExtra("extra_prefix"));
    }
}
