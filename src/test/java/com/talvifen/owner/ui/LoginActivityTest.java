/*
 * Tests the login screen and provides helpers that other tests import statically: toast reads the
 * latest toast text, type fills a field, and logInFrom completes a login that another screen
 * opened. The tests log in account 13800000001 with password 123456 (user u1). They check the
 * refusals for a wrong password, an unknown account and an empty password, and follow the links to
 * the password-reset, registration and WeChat entries.
 */
package com.talvifen.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.property.PropertyAccountActivity;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.util.PublicFunction;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {
    /** The text of the latest toast, plain or BaseActivity's custom one. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // A toast without a view falls back to ShadowToast's recorded text. Otherwise the text is
        // read from the custom layout's toast_text.
        return t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** u1 logs in on the login screen that c's activity opened; c's activity stops meanwhile and gets the result back. */
    public static void logInFrom(ActivityController<? extends Activity> c) {
        // logInFrom must run right after c's activity started the login screen.
        // getNextStartedActivity consumes that intent, so a later call would see a later start.
        Intent opened = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // Pausing and stopping c matches what happens while the login screen is in front. restart
        // and resume afterwards bring it back.
        c.pause().stop();
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        type(l, R.id.login_account_et, "13800000001");
        type(l, R.id.login_password_et, "123456");
        l.findViewById(R.id.login_btn).performClick();
        await(l::isFinishing);
        c.restart();
        // Passes the login's result code, with no data, to c under the original intent, as on a
        // return from the started activity.
        shadowOf(c.get()).receiveResult(opened, shadowOf(l).getResultCode(), null);
        c.resume();
    }

    private LoginActivity login(String account, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_account_et, account);
        type(a, R.id.login_password_et, password);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void registeredAccountLogsIn() {
        LoginActivity a = login("13800000001", "123456");
        await(a::isFinishing);
        // -100 is the result code a successful login finishes with; screens that use logInFrom
        // receive it.
        assertEquals(-100, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.login_success), toast());
        assertEquals("u1", PublicFunction.getPrefString("userId", ""));
        assertEquals("13800000001", PublicFunction.getPrefString("userAccount", ""));
        // the user's name heads the bill and the me tab
        Activity bill = Robolectric.buildActivity(PropertyAccountActivity.class, Ui.more(R.id.property_bill_layout)).setup().get();
        await(() -> "张三".equals(Ui.text(bill.getWindow().getDecorView(), R.id.name)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // The null check keeps the wait from throwing until the me tab's view exists.
        await(() -> main.findViewById(R.id.username) != null && "张三".equals(Ui.text(main.getWindow().getDecorView(), R.id.username)));
    }

    @Test
    public void wrongPasswordUnknownAccountAndEmptyFieldAreRefused() {
        LoginActivity a = login("13800000001", "bad");
        // Each refusal is matched against the latest toast. b is a new activity, so its toast
        // replaces a's.
        await(() -> a.getString(R.string.login_password_error).equals(toast()));
        LoginActivity b = login("13900000009", "123456");
        await(() -> b.getString(R.string.login_user_not_found).equals(toast()));
        // The empty-password refusal is asserted without waiting, so it must show as soon as the
        // button is clicked.
        login("13800000001", "");
        assertEquals(a.getString(R.string.password_not_null), toast());
        // None of the three attempts saved a user id.
        assertEquals("", PublicFunction.getPrefString("userId", ""));
    }

    @Test
    public void linksOpenForgotPasswordRegisterAndWeChat() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.forget_password_tv).performClick();
        assertEquals(ForgotPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.register_tv).performClick();
        Intent reg = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterForYoyeeActivity.class.getName(), reg.getComponent().getClassName());
        a.findViewById(R.id.weixin_login_btn).performClick();
        // The last request recorded by WXAPIFactory.SENT must be a WeChat auth request.
        assertTrue(WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1) instanceof SendAuth.Req);
        // a registration that ends logged in closes the login screen as logged in, and offers to register a house
        shadowOf(a).receiveResult(reg, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(-100, shadowOf(a).getResultCode());
        Intent house = shadowOf(a).getNextStartedActivity();
        // The house registration screen is named by its class name, and FIRST_REGISTER marks the
        // visit as coming straight from registration.
        assertEquals("com.talvifen.owner.ui.me.AuthOwenerLocationActivity", house.getComponent().getClassName());
        assertTrue(house.getBooleanExtra("FIRST_REGISTER", false));
    }
}
