package com.talvifen.owner.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.WelcomeActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.talvifen.AppTest.await;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app from its start (WelcomeActivity → MainActivity), user u1 logged in as LoginActivity keeps it. */
public final class MeTab {
    private MeTab() {
    }

    public static MainActivity main() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("default_project_name", "阳光花园");
        PublicFunction.setPrefString("userAccount", "13800000001");
        PublicFunction.setPrefString("userPassword", "123456");
        PublicFunction.setPrefString("userId", "u1");
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, next(w)).setup().get();
    }

    /** Opens the 我 tab, taps the row of that id and opens the screen it starts. */
    public static <T extends Activity> T open(int rowId) {
        MainActivity m = main();
        m.findViewById(R.id.tab_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        m.findViewById(rowId).performClick();
        return start(m);
    }

    private static final java.util.List<android.view.View> SHOWN = new java.util.ArrayList<>();

    /** Row i of a list; the row is kept, as a shown row is, so an image load still has its view when it ends. */
    public static android.view.View row(android.widget.ListView l, int i) {
        android.view.View v = l.getAdapter().getView(i, null, l);
        SHOWN.add(v);
        return v;
    }

    public static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the screen the activity started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Activity from) {
        Intent i = next(from);
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
