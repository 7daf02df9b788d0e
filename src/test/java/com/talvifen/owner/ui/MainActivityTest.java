/*
 * Tests the main screen, with the chat server started once for the class. A second login of the
 * same account from another client makes the app log out, show the conflict dialog and stop
 * PushService. Switching tabs brings the home tab back with its content, and a recreated screen
 * holds a single home fragment. The after-hook disconnects any second client and logs the app out,
 * so each test starts without a session.
 */
package com.talvifen.owner.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.dialog.BaseDialog;
import com.talvifen.openfire.ChatServer;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.PushService;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: a tab shown before comes back with its content; a login of the same account elsewhere logs out and says so. */
public class MainActivityTest extends AppTest {
    /**
     * Only the conflict test sets this; it stays null in the other tests, hence the null check in
     * logout.
     */
    private XMPPConnection secondPhone;

    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatServer.start();
    }

    @After
    public void logout() {
        if (secondPhone != null) {
            secondPhone.disconnect();
        }
        ChatServer.logoutApp();
    }

    /** The chat server tells the older session of the account (the app) of the new login. */
    @Test
    public void secondLoginOfTheAccountLogsOutAndSaysSo() throws Exception {
        String user = ChatServer.loginApp();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lists MainActivity as the top activity of the only running task, so a lookup of the
        // running tasks finds this screen in front.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        // Same account and password, with the resource "owner" that the app uses, so the server
        // sees a second login of the app's own session.
        secondPhone = ChatServer.client(user, "pw", "owner");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
        assertEquals(a.getString(R.string.login_conflictly),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ConnectManager.checkLogged());
        assertEquals(PushService.class.getName(), // stopped, so the next login creates it on its own connection
                shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
        await(() -> Store.where("onlineState", "userAccount", user).size() == 1); // told the back-end it went offline
    }

    @Test
    public void homeTabComesBackAfterTheHousekeeperTab() {
        // Default community 101 and user u1 give the home and housekeeper tabs data to load.
        PublicFunction.setPrefString("default_project_id", "101");
        PublicFunction.setPrefString("default_project_name", "阳光花园");
        PublicFunction.setPrefString("userId", "u1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both home images must have click listeners, so the home tab has finished loading before
        // the test switches away.
        await(() -> a.findViewById(R.id.iv_jingping2).hasOnClickListeners() && a.findViewById(R.id.iv_recommend2).hasOnClickListeners());
        a.findViewById(R.id.tab_housekeeper).performClick();
        // The housekeeper's name "王管家" appears once that tab's data has arrived.
        await(() -> a.findViewById(R.id.tv_name) != null && "王管家".equals(text(a, R.id.tv_name)));

        a.findViewById(R.id.tab_home).performClick();
        await(() -> a.findViewById(R.id.tv_project) != null);
        assertTrue(a.findViewById(R.id.tv_project).isShown());
        assertEquals("阳光花园", text(a, R.id.tv_project));
        assertTrue(a.findViewById(R.id.iv_jingping2).isShown() && a.findViewById(R.id.iv_jingping2).hasOnClickListeners());
        // tv_name must be gone from the view tree, not just hidden behind the home tab.
        assertNull(a.findViewById(R.id.tv_name));
    }

    @Test
    public void aRotatedMainScreenShowsOneHomeTab() {
        PublicFunction.setPrefString("default_project_id", "101");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate runs the lifecycle as a rotation does. A restored home fragment plus a newly
        // added one would show as two children below.
        c.recreate();
        await(() -> c.get().findViewById(R.id.tv_project) != null);
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.realtabcontent)).getChildCount());
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
