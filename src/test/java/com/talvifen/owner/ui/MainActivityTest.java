package com.talvifen.owner.ui;

import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's tabs: a tab shown before comes back with its content. */
public class MainActivityTest extends AppTest {
    @Test
    public void homeTabComesBackAfterTheHousekeeperTab() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("default_project_name", "阳光花园");
        PublicFunction.setPrefString("userId", "u1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> a.findViewById(R.id.iv_jingping2).hasOnClickListeners() && a.findViewById(R.id.iv_recommend2).hasOnClickListeners());
        a.findViewById(R.id.tab_housekeeper).performClick();
        await(() -> a.findViewById(R.id.tv_name) != null && "王管家".equals(text(a, R.id.tv_name)));

        a.findViewById(R.id.tab_home).performClick();
        await(() -> a.findViewById(R.id.tv_project) != null);
        assertTrue(a.findViewById(R.id.tv_project).isShown());
        assertEquals("阳光花园", text(a, R.id.tv_project));
        assertTrue(a.findViewById(R.id.iv_jingping2).isShown() && a.findViewById(R.id.iv_jingping2).hasOnClickListeners());
        assertNull(a.findViewById(R.id.tv_name));
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
