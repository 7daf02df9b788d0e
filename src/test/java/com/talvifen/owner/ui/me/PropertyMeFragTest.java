package com.talvifen.owner.ui.me;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import backend.Store;
import cellcom.com.cn.sytenix.constant.SpConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class PropertyMeFragTest extends AppTest {
    /** The "me" tab shows the logged-in owner, the certified communities and the current one; about opens. */
    @Test
    public void meTabShowsOwnerAndCertifiedCommunities() {
        loggedIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_me).performClick();
        await(() -> a.findViewById(R.id.useraddress) != null && text(a, R.id.useraddress).length() > 0);
        assertEquals("认证社区：阳光花园、", text(a, R.id.useraddress));
        assertEquals("13800000002", text(a, R.id.username));
        assertEquals("阳光花园", text(a, R.id.my_block_second_tv));
        a.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The door module answers the tab's registration of the owner's keys after 退出登录: nothing is raised. */
    @Test
    public void doorKeysAnsweredAfterALogoutRaiseNothing() {
        loggedIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_me).performClick();
        await(() -> !SpConstant.getToken().isEmpty()); // the keys registered once
        String first = SpConstant.getToken();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            synchronized (Store.class) { // the back-end answers the tab's next load only after the logout
                a.sendBroadcast(new Intent("load_user_info_done")); // the tab loads the houses again, and waits for them
                await(() -> Thread.getAllStackTraces().values().stream().map(Arrays::toString)
                        .anyMatch(t -> t.contains("PropertyMeFrag$LoadTask.doInBackground") && t.contains("getUrlDataOfGet")));
                PublicFunction.setPrefString("userAccount", ""); // 退出登录 (PersonalDataActivity)
                a.sendBroadcast(new Intent("LOGOUT_AND_REFRESH_PERSON_DATA"));
                shadowOf(Looper.getMainLooper()).idle();
            }
            await(() -> !first.equals(SpConstant.getToken())); // the keys registered again
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().contains("Exception"));
    }

    /** ua logged in, as LoginActivity keeps the user. */
    private static void loggedIn() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("default_project_name", "阳光花园");
        PublicFunction.setPrefString("userAccount", "13800000002"); // what a login stores (LoginActivity)
        PublicFunction.setPrefString("userId", "ua");
        ContentValues user = new ContentValues();
        user.put("user_account", "13800000002");
        user.put("user_id", "ua");
        RuntimeEnvironment.getApplication().getContentResolver().delete(OProvider.USER_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.USER_URI, user);
    }

    /** Logged out, the tab asks for a login; back from it, the header shows the user. */
    @Test
    public void loggedOutMeTabLogsInAndShowsTheUser() {
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("userAccount", "");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.tab_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LoginActivityTest.logInFrom(c);
        await(() -> text(a, R.id.useraddress).length() > 0);
        assertEquals("认证社区：阳光花园、翠湖山庄、", text(a, R.id.useraddress));
        assertNotEquals(a.getString(R.string.login_register), text(a, R.id.username));
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
