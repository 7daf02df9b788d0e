/*
 * Tests phone registration. fill types a number, asks for an SMS code, reads the code back from
 * the back-end's sms table, types it (or a spoiled copy) with matching passwords, and submits. The
 * success test starts the chat server first, because registration goes on to log in and load the
 * user's card. The refusal test checks that a wrong code and an already registered number leave
 * the user table as it was.
 */
package com.talvifen.owner.ui;

import com.talvifen.AppTest;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static com.talvifen.owner.ui.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;

public class RegisterForYoyeeActivityTest extends AppTest {
    /** The code of the last SMS the back-end sent to the phone. */
    public static String smsCode(String phone) {
        // Waits until the back-end has stored at least one message for this number.
        await(() -> !Store.where("sms", "mobiles", phone).isEmpty());
        // The code is the first run of six digits in the message content.
        Matcher m = Pattern.compile("\\d{6}").matcher(String.valueOf(Store.where("sms", "mobiles", phone).get(0).get("content")));
        // group() needs a successful find(), so a message without six digits makes it throw
        // IllegalStateException.
        m.find();
        return m.group();
    }

    private RegisterForYoyeeActivity fill(String phone, boolean rightCode) {
        RegisterForYoyeeActivity a = Robolectric.buildActivity(RegisterForYoyeeActivity.class).create().start().resume().get(); // not made visible: its layout listener relayouts without end
        type(a, R.id.phone_et, phone);
        a.findViewById(R.id.valid_number_btn).performClick();
        String code = smsCode(phone);
        // Prefixing "x" gives a code that can never equal the six digits that were sent.
        type(a, R.id.valid_number_et, rightCode ? code : "x" + code);
        type(a, R.id.register_password_et, "Lanmei#88");
        type(a, R.id.confirm_password_et, "Lanmei#88");
        a.findViewById(R.id.commit_btn).performClick();
        return a;
    }

    @Test
    public void registersThenLogsIn() throws Exception {
        // Started before the form is filled, because the back-end registers the chat account,
        // which the login that follows then uses.
        com.talvifen.openfire.ChatServer.start();
        RegisterForYoyeeActivity a = fill("13900000002", true);
        await(() -> Store.first("user", "userAccount", "13900000002") != null);
        // The password typed in the form is stored exactly as given.
        assertEquals("Lanmei#88", Store.first("user", "userAccount", "13900000002").get("password"));
        // the back-end registers the chat account too, so the XMPP login that follows succeeds
        await(() -> a.getString(R.string.login_success).equals(toast()));
        // the user's card is read from the chat server next; it ends with a broadcast
        await(() -> shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "load_user_info_done".equals(i.getAction())));
    }

    @Test
    public void wrongCodeAndTakenNumberAreRefused() {
        RegisterForYoyeeActivity a = fill("13900000003", false);
        // A wrong code is refused at once: the toast is checked without waiting, and no user row
        // appears.
        assertEquals(a.getString(R.string.incorrect_code_input), toast());
        assertNull(Store.first("user", "userAccount", "13900000003"));
        // This number already belongs to a user. The password staying "123456" shows the second
        // registration did not overwrite that user.
        RegisterForYoyeeActivity b = fill("13800000001", true);
        // This refusal comes back from the back-end, so the toast is awaited.
        await(() -> b.getString(R.string.the_number_already_register).equals(toast()));
        Map<String, Object> u = Store.first("user", "userAccount", "13800000001");
        assertEquals("123456", u.get("password"));
    }
}
