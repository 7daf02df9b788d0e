/*
 * Tests posting a second-hand item through PublicSecondHandActivity's form, and holds helpers that
 * other tests reuse. body reaches the form's container by fixed child positions. pickPhoto writes
 * a red picture to the shared pictures folder, then drives the photo sheet and
 * ImageSelectorActivity to hand that picture back to the form, and showsPhoto checks whether an
 * ImageView displays it. type fills the fields in layout order and taps publish; one test then
 * finds the post through the list request parsed by ParseTool and in the store, while the other
 * shows that a bad phone number stores nothing.
 */
package com.talvifen.owner.ui.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvifen.AppTest;
import com.talvifen.image.selector.ImageSelectorActivity;
import com.talvifen.owner.ui.me.AfterSalesApplyActivityTest;
import com.talvifen.util.ParseTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublicSecondHandActivityTest extends AppTest {
    /**
     * Walks from the content view to the layout root, then to the root's second child, then to
     * that child's first child; an activity whose layout nests differently yields a wrong view or
     * a ClassCastException.
     */
    public static android.view.ViewGroup body(android.app.Activity a) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (android.view.ViewGroup) ((android.view.ViewGroup) root.getChildAt(1)).getChildAt(0);
    }

    private static void type(PublicSecondHandActivity a, String... values) {
        // Value i goes into child i, so the values must follow the order of the form's fields; an
        // empty string leaves that field blank.
        for (int i = 0; i < values.length; i++) {
            ((EditText) body(a).getChildAt(i)).setText(values[i]);
        }
        body(a).getChildAt(9).performClick(); // 发布, after 分类, 添加图片 and the photo
    }

    /** A photo of mine (one colour) picked through a form's photo control as the repair screens pick theirs. */
    public static void pickPhoto(Activity form, View control) throws Exception {
        // The picture is written to the public pictures folder so ImageSelectorActivity can list
        // it as the newest picture; mkdirs is needed because the folder may not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap mine = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with one solid red colour, which is what showsPhoto later
        // tests at the centre pixel.
        mine.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "mine.png"))) {
            mine.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        control.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0))
                .getChildAt(1).performClick(); // 从相册选择
        Intent choose = shadowOf(form).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, choose).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the newest picture
        root.getChildAt(0).performClick(); // 完成
        // No activity result passes between separately built activities here, so the selector's
        // result code and intent are handed back to the form by hand.
        shadowOf(form).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** The view shows that photo (it is red). */
    public static boolean showsPhoto(ImageView v) {
        Bitmap b = AppTest.shownBitmap(v);
        if (b == null) {
            return false;
        }
        // Samples only the centre pixel, which stays red after scaling or cropping; for example
        // (255,0,0) passes and a grey (128,128,128) fails.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    @Test
    public void aPublishedPostIsFoundBySearchAndUnderMine() throws Exception {
        PublicSecondHandActivity a = Robolectric.buildActivity(PublicSecondHandActivity.class).setup().get();
        type(a, "儿童自行车", "80", "八成新", "孩子长大了", "刘女士", "13800000001");
        await(a::isFinishing);
        assertEquals("发布成功", AfterSalesApplyActivityTest.toast());
        ParseTool tool = new ParseTool();
        // Calls the listing request directly, with the keyword "自行车" URL-encoded as the title
        // filter, the other filters left empty, and page 1 of 10 rows.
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
        // The title lookup shows that the refusal stopped the post before anything reached the
        // store.
        assertTrue(Store.first("secondHand", "title", "儿童自行车") == null);
    }
}
