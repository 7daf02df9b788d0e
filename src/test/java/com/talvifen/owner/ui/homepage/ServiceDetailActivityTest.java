package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ServiceDetailActivityTest extends AppTest {
    private static ServiceDetailActivity open(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("service", id);
        return Robolectric.buildActivity(ServiceDetailActivity.class, i).setup().get();
    }

    /** J-home-22: a prepaid service shows its name, price and coupons; the price page and booking open. */
    @Test
    public void showsServiceAndBooksIt() {
        PublicFunction.setPrefString("userAccount", "13800000001");
        ServiceDetailActivity a = open("s1");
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
        assertEquals(0, book.getIntExtra("IsFirstPay", -1));
    }

    /** J-home-22: logged out, booking asks for a login first; an unknown service says the request failed. */
    @Test
    public void loggedOutBookingLogsInAndUnknownServiceFails() {
        PublicFunction.setPrefString("userAccount", "");
        ServiceDetailActivity a = open("s2");
        await(() -> a.findViewById(R.id.rootScrollView).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.appoint).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        open("nope");
        await(() -> ShadowToast.shownToastCount() > 0);
    }
}
