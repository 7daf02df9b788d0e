package com.talvifen.owner.ui.property;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvifen.owner.ui.MainActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the property/house tests: a signed-in owner of 101, the 管家 tab, toasts and action sheets. */
public final class Ui {
    /** What a login keeps (LoginActivity.login): the user row and prefs; community 101 chosen at the start. */
    public static void login() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("userId", "u1");
        ContentValues v = new ContentValues();
        v.put("user_id", "u1");
        v.put("real_name", "张三");
        v.put("conPhone", "13800000001");
        RuntimeEnvironment.getApplication().getContentResolver().delete(OProvider.USER_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.USER_URI, v);
    }

    /** The main screen's 管家 tab: taps the row and returns the screen it starts. */
    public static Intent housekeeper(int rowId) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.tab_housekeeper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(rowId).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    /** The "more housekeeping services" screen (MoreHouseKeepServiceActivity): taps the row, returns the screen it starts. */
    public static Intent more(int rowId) {
        android.app.Activity m = Robolectric.buildActivity(com.talvifen.owner.ui.homepage.MoreHouseKeepServiceActivity.class).setup().get();
        m.findViewById(rowId).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the item of the latest action sheet that shows the text. */
    public static void sheet(String item) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private Ui() {
    }
}
