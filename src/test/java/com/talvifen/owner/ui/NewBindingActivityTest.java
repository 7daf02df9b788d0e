/*
 * Binds a phone to a WeChat user that has none. The before-hook adds user w1 with an empty
 * conPhone and logs it in through the userId preference. bind enters a phone, requests its SMS
 * code and types it, clicks the support view and submits.
 */
package com.talvifen.owner.ui;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static com.talvifen.owner.ui.LoginActivityTest.type;
import static com.talvifen.owner.ui.RegisterForYoyeeActivityTest.smsCode;
import static org.junit.Assert.assertEquals;

public class NewBindingActivityTest extends AppTest {
    @Before
    public void weChatUserWithoutPhone() {
        // Store.row takes alternating column names and values; conPhone and ownerCall start empty.
        Store.table("user").add(Store.row("userid", "w1", "userAccount", "wx1", "openid", "o1", "conPhone", "", "ownerCall", ""));
        PublicFunction.setPrefString("userId", "w1");
    }

    private NewBindingActivity bind(String phone) {
        NewBindingActivity a = Robolectric.buildActivity(NewBindingActivity.class).create().start().resume().get(); // not made visible: its layout listener relayouts without end
        type(a, R.id.userAccount_et, phone);
        a.findViewById(R.id.valid_number_btn).performClick();
        type(a, R.id.valid_number_et, smsCode(phone));
        a.findViewById(R.id.support).performClick();
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void bindsThePhoneWithTheSmsCode() {
        NewBindingActivity a = bind("13900000005");
        await(a::isFinishing);
        // The bound phone is stored in w1's conPhone column.
        assertEquals("13900000005", Store.first("user", "userid", "w1").get("conPhone"));
        assertEquals(a.getString(com.baidu.navisdk.R.id.navi_dialog_root), toast());
    }

    @Test
    public void phoneOfAnotherAccountIsRefused() {
        // 13800000001 already belongs to u1, the account LoginActivityTest logs in, so binding it
        // to w1 is refused.
        NewBindingActivity a = bind("13800000001");
        await(() -> a.getString(com.baidu.navisdk.R.id.bnav_rg_iv_netrefresh_newbie_close).equals(toast()));
        // After the refusal, w1's conPhone is still empty.
        assertEquals("", Store.first("user", "userid", "w1").get("conPhone"));
    }
}
