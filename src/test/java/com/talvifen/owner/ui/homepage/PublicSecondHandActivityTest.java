package com.talvifen.owner.ui.homepage;

import android.widget.EditText;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.me.AfterSalesApplyActivityTest;
import com.talvifen.util.ParseTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PublicSecondHandActivityTest extends AppTest {
    public static android.view.ViewGroup body(android.app.Activity a) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (android.view.ViewGroup) ((android.view.ViewGroup) root.getChildAt(1)).getChildAt(0);
    }

    private static void type(PublicSecondHandActivity a, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) body(a).getChildAt(i)).setText(values[i]);
        }
        body(a).getChildAt(6).performClick();
    }

    @Test
    public void aPublishedPostIsFoundBySearchAndUnderMine() throws Exception {
        PublicSecondHandActivity a = Robolectric.buildActivity(PublicSecondHandActivity.class).setup().get();
        type(a, "儿童自行车", "80", "八成新", "孩子长大了", "刘女士", "13800000001");
        await(a::isFinishing);
        assertEquals("发布成功", AfterSalesApplyActivityTest.toast());
        ParseTool tool = new ParseTool();
        List<com.talvifen.model.SecondHandBean> found = tool.SecondHandBeansList(tool.getUrlDataOfGet(
                "http://api.example/qpi/rest/secondhandTradingInfo/tradingList?projectId=&title=" + java.net.URLEncoder.encode("自行车", "UTF-8") + "&gcId=&userId=&pageNum=1&perSize=10", false));
        assertEquals(1, found.size());
        assertEquals("儿童自行车", found.get(0).getTitle());
        Map<String, Object> row = Store.first("secondHand", "title", "儿童自行车");
        assertEquals("13800000001", row.get("phone"));
    }

    @Test
    public void aWrongPhoneIsRefused() {
        PublicSecondHandActivity a = Robolectric.buildActivity(PublicSecondHandActivity.class).setup().get();
        type(a, "儿童自行车", "80", "", "", "", "123");
        assertEquals("请输入正确的手机号码", AfterSalesApplyActivityTest.toast());
        assertTrue(Store.first("secondHand", "title", "儿童自行车") == null);
    }
}
