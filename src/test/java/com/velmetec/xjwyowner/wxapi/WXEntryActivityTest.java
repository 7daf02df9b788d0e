package com.velmetec.xjwyowner.wxapi;

import android.content.Intent;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.talvifen.owner.ui.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXEntryActivityTest extends AppTest {
    private static Intent answer(int err) {
        return new Intent().putExtra(WXAPIFactory.RESP_TYPE, SendAuth.TYPE).putExtra(WXAPIFactory.RESP_ERR, err)
                .putExtra(WXAPIFactory.RESP_CODE, "c1");
    }

    /** The OAuth host is called over https, which the stand-in does not serve: the app reports it and goes back to login. */
    @Test
    public void signInAnswerWithoutTheOAuthHostReturnsToLogin() {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, answer(0)).setup().get();
        await(a::isFinishing);
        assertEquals(a.getString(R.string.not_connect_to_server), toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInJustCloses() {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, answer(-2)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
