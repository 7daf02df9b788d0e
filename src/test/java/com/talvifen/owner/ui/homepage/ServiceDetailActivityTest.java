/*
 * Exercises the service detail screen and supplies two helpers that the cart tests reuse.
 * bookAfterLogin takes a logged-out user from the detail screen through login and back, ending on
 * the appointment form. submitNow fills that form and submits it. Every step waits for the
 * previous screen's asynchronous load, such as the visible scroll view or the filled address,
 * before clicking.
 */
package com.talvifen.owner.ui.homepage;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.Service;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.LoginActivityTest;
import com.talvifen.owner.ui.me.MeTab;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceDetailActivityTest extends AppTest {
    /**
     * Each call builds a fresh detail screen for the given service id, passed as the service
     * extra. An id the store does not know, such as nope, leads to the failure toast.
     */
    private static ServiceDetailActivity open(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("service", id);
        return Robolectric.buildActivity(ServiceDetailActivity.class, i).setup().get();
    }

    /** A prepaid service shows its name, price and coupons; the price page and booking open. */
    @Test
    public void showsServiceAndBooksIt() {
        // A non-empty account means logged in here. The appoint button therefore goes straight to
        // the appointment form, unlike bookAfterLogin, which clears the account.
        PublicFunction.setPrefString("userAccount", "13800000001");
        ServiceDetailActivity a = open("s1");
        // The scroll view is only made visible once the service has loaded, so its visibility is
        // the ready signal for reading name and price.
        await(() -> a.findViewById(R.id.rootScrollView).getVisibility() == View.VISIBLE);
        assertEquals("家电清洗", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("￥80.0", ((TextView) a.findViewById(R.id.price)).getText().toString());
        assertEquals("提交订单", ((TextView) a.findViewById(R.id.appoint)).getText().toString());
        a.findViewById(R.id.price_intro).performClick();
        Intent price = shadowOf(a).getNextStartedActivity();
        assertEquals(PriceIntroductionActivity.class.getName(), price.getComponent().getClassName());
        assertEquals("空调挂机80元/台，柜机120元/台", price.getStringExtra("priceDesc"));
        a.findViewById(R.id.appoint).performClick();
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(NewAppointmentActivity.class.getName(), book.getComponent().getClassName());
        // The default of -1 separates a missing IsFirstPay extra from the expected value 0.
        assertEquals(0, book.getIntExtra("IsFirstPay", -1));
    }

    /** Logged out, 立即预约 on the service asks for a login (u1); after it the appointment form opens with its address. */
    static NewAppointmentActivity bookAfterLogin(String id) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublicFunction.setPrefString("default_project_id", "101");
        // An empty account is the logged-out state. In it, the appoint button starts LoginActivity
        // instead of the form.
        PublicFunction.setPrefString("userAccount", "");
        ServiceDetailActivity a = open(id);
        await(() -> a.findViewById(R.id.rootScrollView).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.appoint).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        LoginActivityTest.type(l, R.id.login_account_et, "13800000001");
        LoginActivityTest.type(l, R.id.login_password_et, "123456");
        l.findViewById(R.id.login_btn).performClick();
        // Login completes asynchronously, so its result code is read only after the login screen
        // is finishing.
        await(l::isFinishing);
        // Robolectric does not deliver results between separately built activities, so the login
        // result is handed to the detail screen by hand. The data intent is null because only the
        // code is needed.
        shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), null);
        NewAppointmentActivity form = MeTab.start(a);
        // The address in roadAccess loads asynchronously. Once it holds text, the form is ready
        // for submitNow.
        await(() -> ((TextView) form.findViewById(R.id.roadAccess)).getText().length() > 0);
        return form;
    }

    /** 立即, 报事 with a remark, then 提交订单. */
    static void submitNow(NewAppointmentActivity form) {
        // Immediate is chosen first. The type row must be clicked to open the sheet before
        // sheetItem can pick its first entry.
        form.findViewById(R.id.immediate_layout).performClick();
        form.findViewById(R.id.appointment_type_layout).performClick();
        NewAppointmentActivityTest.sheetItem(0); // 报事
        LoginActivityTest.type(form, R.id.remarks, "门锁坏了");
        form.findViewById(R.id.btn_ordercar_submit).performClick();
    }

    /** Logged out, booking asks for a login first, then goes on to the appointment, which puts the service into the cart; an unknown service says the request failed. */
    @Test
    public void loggedOutBookingLogsInAndUnknownServiceFails() {
        NewAppointmentActivity form = bookAfterLogin("s2");
        assertEquals("开锁换锁", ((Service) form.getIntent().getSerializableExtra("service")).getName());
        submitNow(form);
        // A successful submission moves on to the shopping cart screen.
        assertEquals(ShoppingCartActivity.class.getName(), MeTab.next(form).getComponent().getClassName());
        // Only the leading id and name fields of the bar-separated cart entry are fixed. Whatever
        // follows the second bar is not checked.
        assertTrue(NewAppointmentActivityTest.cartService(form).startsWith("s2|开锁换锁|"));

        // The same test also covers failure. An unknown id produces some toast, and only its
        // presence is checked, not its text.
        open("nope");
        await(() -> ShadowToast.shownToastCount() > 0);
    }
}
