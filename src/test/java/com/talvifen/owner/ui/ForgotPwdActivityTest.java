/*
 * Resets a password by SMS code. reset enters the phone, requests a code, reads the sent code
 * through RegisterForYoyeeActivityTest.smsCode, types it (or a given wrong one) and the new
 * password twice, then submits. The tests check the user row in Store and the saved password
 * preference.
 */
package com.talvifen.owner.ui;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static com.talvifen.owner.ui.LoginActivityTest.type;
import static com.talvifen.owner.ui.RegisterForYoyeeActivityTest.smsCode;
import static org.junit.Assert.assertEquals;

public class ForgotPwdActivityTest extends AppTest {
    private ForgotPwdActivity reset(String code) {
        ForgotPwdActivity a = Robolectric.buildActivity(ForgotPwdActivity.class).create().start().resume().get(); // not made visible: its layout listener relayouts without end
        type(a, R.id.phone_num_edit, "13800000001");
        a.findViewById(R.id.get_code_btn).performClick();
        String sent = smsCode("13800000001");
        // A null code means the code just sent is typed; any other value replaces it.
        type(a, R.id.valid_number_edit, code == null ? sent : code);
        type(a, R.id.reset_password_et, "newpw");
        type(a, R.id.confirm_password_edit, "newpw");
        a.findViewById(R.id.commit_bn).performClick();
        return a;
    }

    @Test
    public void resetsPasswordWithTheSmsCode() {
        ForgotPwdActivity a = reset(null);
        await(a::isFinishing);
        assertEquals("newpw", Store.first("user", "userAccount", "13800000001").get("password"));
        assertEquals("newpw", PublicFunction.getPrefString("userPassword", ""));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        ForgotPwdActivity a = reset("000000x");
        assertEquals(a.getString(com.baidu.navisdk.R.id.bnav_rg_ic_satelite_num_text), toast());
        // The stored password stays at 123456, its value before the attempt.
        assertEquals("123456", Store.first("user", "userAccount", "13800000001").get("password"));
    }
}
