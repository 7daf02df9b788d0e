package com.talvifen.owner.ui;

import android.app.ActivityManager;
import android.content.Context;

import com.talvifen.AppTest;
import com.talvifen.dialog.BaseDialog;
import com.talvifen.openfire.ChatServer;
import com.talvifen.openfire.ConnectManager;
import com.velmetec.xjwyowner.R;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J-core-14: the screen without tabs holds the home page; a login of the same account elsewhere logs out and says so. */
public class MainWithoutTabActivityTest extends AppTest {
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

    @Test
    public void showsHomeAndReportsLoginConflict() throws Exception {
        String user = ChatServer.loginApp();
        MainWithoutTabActivity a = Robolectric.buildActivity(MainWithoutTabActivity.class).setup().get();
        await(() -> a.findViewById(R.id.viewflow) != null);
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        secondPhone = ChatServer.client(user, "pw", "owner");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
        assertEquals(a.getString(R.string.login_conflictly),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ConnectManager.checkLogged());
        await(() -> Store.where("onlineState", "userAccount", user).size() == 1); // told the back-end it went offline
    }
}
