/*
 * Drives WeChat sign-in end to end. LoginActivity's WeChat button must send a SendAuth request.
 * WXEntryActivity is then started with a reply Intent that carries an error code and an auth code,
 * and the Store's rows decide the outcome. Across the tests, cw1 reaches a known user with a
 * phone, cw2 a disabled user, cw3 a new user, and cw1x is refused. The login controller is kept in
 * a field so a test can bring LoginActivity back and read the result code it sets.
 */
package com.velmetec.xjwyowner.wxapi;

import android.content.Intent;
import android.database.Cursor;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.NewBindingActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import backend.Store;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static com.talvifen.owner.ui.LoginActivityTest.type;
import static com.talvifen.owner.ui.RegisterForYoyeeActivityTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user taps the WeChat button on the login screen; the test plays the WeChat app, which answers with a code. */
public class WXEntryActivityTest extends AppTest {
    /**
     * Set by signIn; tests resume it after WXEntryActivity has ended.
     */
    private ActivityController<LoginActivity> login;

    private static Intent answer(int err, String code) {
        // Builds a WeChat-style reply of type SendAuth with error code err (0 in the sign-in
        // tests, -2 in the cancel test) and the auth code.
        return new Intent().putExtra(WXAPIFactory.RESP_TYPE, SendAuth.TYPE).putExtra(WXAPIFactory.RESP_ERR, err)
                .putExtra(WXAPIFactory.RESP_CODE, code);
    }

    /** Login screen, WeChat button, then WeChat hands its answer to WXEntryActivity, which ends. */
    private WXEntryActivity signIn(String code) {
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.weixin_login_btn).performClick();
        // The last request sent must be an auth request, which shows the button went through the
        // WeChat API.
        assertTrue(WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1) instanceof SendAuth.Req);
        // Pausing and stopping login is what leaving it for WeChat does, so the later restart runs
        // its return path.
        login.pause().stop();
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, answer(0, code)).setup().get();
        // WXEntryActivity ends itself after handling the reply, so results are checked only after
        // that.
        await(a::isFinishing);
        return a;
    }

    private static String column(android.net.Uri uri, String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // Reads only the first row, and an empty table gives null; try-with-resources closes
            // the cursor.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(name)) : null;
        }
    }

    @Test
    public void firstLoginBindsAPhoneThenIsLoggedIn() {
        WXEntryActivity a = signIn("cw3");
        Map<String, Object> u = Store.first("user", "openid", "ow3");
        // The user id now in prefs must be the one of the Store user with openid ow3.
        assertEquals(u.get("userid"), PublicFunction.getPrefString("userId", ""));
        assertEquals(a.getString(R.string.login_success), toast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewBindingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRegister", false));
        // Bind a phone with the SMS code
        NewBindingActivity b = Robolectric.buildActivity(NewBindingActivity.class, next).create().start().resume().get(); // not made visible: its layout listener relayouts without end
        type(b, R.id.userAccount_et, "13900000007");
        b.findViewById(R.id.valid_number_btn).performClick();
        // smsCode gives the code the backend issued for this phone after the send button was
        // tapped.
        type(b, R.id.valid_number_et, smsCode("13900000007"));
        b.findViewById(R.id.support).performClick();
        b.findViewById(R.id.login_btn).performClick();
        // Waits on the local user table; u is then read again, so the Store row itself must now
        // hold the bound phone.
        await(() -> "13900000007".equals(column(OProvider.USER_URI, "conPhone")));
        assertEquals("13900000007", u.get("conPhone"));
        // Bringing login back runs its resume path, which must finish it with result code -100.
        login.restart().start().resume();
        assertTrue(login.get().isFinishing());
        assertEquals(-100, shadowOf(login.get()).getResultCode());
    }

    @Test
    public void knownUserWithAPhoneIsLoggedInWithHisCart() {
        // A backend cart row for uw must be copied into the local shopping cart at login, together
        // with the goods image path.
        Store.table("cart").add(Store.row("userId", "uw", "goodsId", "g1", "goodsNum", "3", "goodsModel", "5斤装", "projectId", "101"));
        WXEntryActivity a = signIn("cw1");
        assertEquals(a.getString(R.string.login_success), toast());
        // A user who already has a phone is not sent on to binding, so no screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("uw", PublicFunction.getPrefString("userId", ""));
        assertEquals("13800000003", column(OProvider.USER_URI, "conPhone"));
        assertEquals("g1", column(OProvider.SHOPPING_CARD_URI, "goods_id"));
        assertEquals("3", column(OProvider.SHOPPING_CARD_URI, "goods_count"));
        assertEquals("5斤装", column(OProvider.SHOPPING_CARD_URI, "standard_model"));
        assertEquals("upload/goods/apple.jpg", column(OProvider.SHOPPING_CARD_URI, "goods_url"));
        login.restart().start().resume();
        assertEquals(-100, shadowOf(login.get()).getResultCode());
    }

    @Test
    public void disabledUserAndACodeWeChatDidNotIssueGoBackToLogin() {
        WXEntryActivity a = signIn("cw2");
        assertEquals("该用户已被禁用", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A refused login leaves no user id in prefs.
        assertEquals("", PublicFunction.getPrefString("userId", ""));
        // cw1x is not known to the backend, so this login gets the login_fail toast and is sent
        // back to LoginActivity.
        WXEntryActivity b = signIn("cw1x");
        assertEquals(b.getString(R.string.login_fail), toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInJustCloses() {
        // -2 with no code: the activity ends at once without starting any screen.
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, answer(-2, null)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
