/*
 * Opens BookManageActivity for advert "3" and drives its form through fill. A valid booking stores
 * one order, finishes the page and starts a confirmation activity. That activity, built from the
 * started intent, shows the stored serial number, the name and the phone. Invalid forms are
 * refused with toasts and store no order. A logged-in owner whose keys registration has completed
 * finds the name and phone fields filled in.
 */
package com.sytenix.jade.helper;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenix.jade.JadeTest;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookManageActivityTest extends JadeTest {
    private BookManageActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookManageActivity.class).putExtra("adver", advert("3"));
        return Robolectric.buildActivity(BookManageActivity.class, i).setup().get();
    }

    /**
     * Sets the three fields and presses book. Validation toasts appear during the click, so
     * callers can assert them without waiting.
     */
    private static void fill(BookManageActivity a, String name, String phone, String address) {
        ((EditText) a.findViewById(R.id.et_xm)).setText(name);
        ((EditText) a.findViewById(R.id.et_sjh)).setText(phone);
        ((EditText) a.findViewById(R.id.et_dizhi)).setText(address);
        a.findViewById(R.id.bt_book).performClick();
    }

    @Test
    public void bookingShowsItsConfirmationWithOrderNumber() {
        register("u1", HOUSE);
        BookManageActivity a = open();
        assertEquals("电信光纤宽带", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        fill(a, "张三", "13800138000", "翠湖花园1栋101");
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it found, since lambda locals
        // must be effectively final.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertTrue(a.isFinishing());
        assertEquals(1, Store.table("jade_orders").size());
        // The serial number is read from the stored order, so the confirmation is compared with
        // what the back end recorded.
        String serial = (String) Store.table("jade_orders").get(0).get("serialNum");

        // Building the activity from the captured intent gives it exactly the extras the booking
        // page passed on.
        BookOrderInfoActivity info = Robolectric.buildActivity(BookOrderInfoActivity.class, next[0]).setup().get();
        assertEquals("恭喜,您已经成功预约办理电信光纤宽带,24小时内将有电信工作人员与您取得联系,谢谢！",
                ((TextView) info.findViewById(R.id.activity_bookorderinfo_content)).getText().toString());
        assertEquals(serial, ((TextView) info.findViewById(R.id.activity_bookorderinfo_orderid)).getText().toString());
        assertEquals("张三", ((TextView) info.findViewById(R.id.activity_bookorderinfo_name)).getText().toString());
        assertEquals("13800138000", ((TextView) info.findViewById(R.id.activity_bookorderinfo_phone)).getText().toString());
    }

    @Test
    public void formOpensWithTheOwnersNameAndPhone() {
        Ui.login(); // 张三, 13800000001
        PublicFunction.setPrefString("userAccount", "13800000001");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.tab_me).performClick(); // its certified houses register the owner's door keys
        // Waits for the owner's row in the store, then settles so the registration's callbacks
        // finish before the form opens.
        await(() -> Store.first("jade_users", "userid", "u1") != null);
        settle();
        BookManageActivity a = open();
        // The form is opened without filling, so these values must come from the owner's data
        // already loaded.
        assertEquals("张三", ((EditText) a.findViewById(R.id.et_xm)).getText().toString());
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.et_sjh)).getText().toString());
    }

    @Test
    public void invalidFormsAreRefused() {
        BookManageActivity a = open();
        // Three invalid forms are tried in turn: an empty phone, a malformed phone, and a name not
        // in Chinese. Each toast is checked right after its click.
        fill(a, "张三", "", "翠湖花园1栋101");
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        fill(a, "张三", "12345", "翠湖花园1栋101");
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        fill(a, "Tom", "13800138000", "翠湖花园1栋101");
        assertEquals("请输入中文姓名", ShadowToast.getTextOfLatestToast());
        // None of the refused submissions reached the order table.
        assertEquals(0, Store.table("jade_orders").size());
    }
}
