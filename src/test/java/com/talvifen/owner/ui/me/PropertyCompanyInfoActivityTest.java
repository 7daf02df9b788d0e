/*
 * Sets community 101 as current and opens PropertyCompanyInfoActivity. It checks that the WebView
 * loaded the company page for that record with DOM storage on, and that the left button finishes
 * the screen.
 */
package com.talvifen.owner.ui.me;

import android.webkit.WebView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PropertyCompanyInfoActivityTest extends AppTest {
    @Test
    public void loadsTheCompanyPageOfTheCurrentCommunity() {
        PublicFunction.setPrefString("default_project_id", "101");
        PropertyCompanyInfoActivity a = Robolectric.buildActivity(PropertyCompanyInfoActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.loupan_wv);
        // Only the end of the URL is compared, so the host part may vary. recordId carries the
        // default_project_id set above.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("goods_TbgProjectSetting_showDetailsClientPage.do?recordId=101"));
        assertTrue(web.getSettings().getDomStorageEnabled());
        a.findViewById(R.id.leftLayout).performClick();
        assertTrue(a.isFinishing());
    }
}
