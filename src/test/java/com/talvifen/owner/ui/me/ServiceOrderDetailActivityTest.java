/*
 * Builds a repair order the way the repair screens do: it posts the report form, uploads a photo
 * through ImageUploader, then links file f1 to order r-1 with FileTool.uploadAttachmentInfo. It
 * then opens ServiceOrderDetailActivity for r-1 and checks the state and content lines. It also
 * checks that tapping the photo opens ImageBrowserActivity with one photo. Each step relies on the
 * one before it.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.image.upload.ImageUploader;
import com.talvifen.owner.ui.homepage.PublicSecondHandActivityTest;
import com.talvifen.util.FileTool;
import com.talvifen.util.ParseTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceOrderDetailActivityTest extends AppTest {
    @Test
    public void aReportedRepairWithItsPhotoShowsInTheOrderDetail() throws Exception {
        // the report form's post and its photo, as the repair screens send them
        Map<String, String> form = new HashMap<>();
        form.put("userId", "u1");
        form.put("orderId", "r-1");
        form.put("remarks", "厨房水管漏水");
        form.put("address", "1栋101");
        form.put("linkTel", "13800000001");
        form.put("linkName", "张三");
        form.put("serviceType", "2");
        String reply = new ParseTool().InputStreamTOString(new ParseTool().getUrlDataOfPost(
                "http://api.example/qpi/rest/crmFeedBackInfo/uploadPostOrder", form, -1));
        // The reply is read into a string and must echo orderId r-1, the id the later steps use.
        assertTrue(reply.contains("\"orderId\":\"r-1\""));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // The buffer is 70 × 1024 = 71680 bytes, with one non-zero byte at index 5, so a copy
        // stored empty or shifted would not match below.
        byte[] bytes = new byte[70 * 1024];
        bytes[5] = 7;
        Files.write(photo.toPath(), bytes);
        IntentHolder h = new IntentHolder();
        // The ImageView only gives the listener a view. Completion is signalled through
        // IntentHolder.done, which the await below polls.
        ImageUploader.getInstance().uploadFile("f1", photo.getPath(), "p.jpg",
                new ImageView(Robolectric.buildActivity(android.app.Activity.class).setup().get()), h);
        await(() -> h.done.get());
        // The bytes stored under fileId f1 must equal the written file byte for byte.
        assertArrayEquals(bytes, (byte[]) Store.first("files", "fileId", "f1").get("bytes"));
        // Links file f1 to order r-1, so the detail screen finds the photo for that order.
        assertTrue(new FileTool(RuntimeEnvironment.getApplication()).uploadAttachmentInfo("f1", "1", "r-1", "2026-12-01 10:00:00", "0"));

        ServiceOrderDetailActivity a = Robolectric.buildActivity(ServiceOrderDetailActivity.class,
                new Intent().putExtra("extra_prefix", "r-1")).setup().get();
        // The body is filled only after the detail loads, so the wait has to come before its
        // children are read by index.
        await(() -> PublicSecondHandActivityTest.body(a).getChildCount() > 0);
        android.view.ViewGroup body = PublicSecondHandActivityTest.body(a);
        assertEquals("订单状态：待处理", ((TextView) body.getChildAt(0)).getText().toString());
        // Children 0 and 6 are the state and content lines, and 7 is the photo. These indexes
        // follow the body's order, so adding a line above them shifts every one.
        assertEquals("内容：厨房水管漏水", ((TextView) body.getChildAt(6)).getText().toString());
        body.getChildAt(7).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(1, ((java.util.List<?>) browse.getSerializableExtra("photos")).size());
    }

    /**
     * Records only completion; the start, failure and progress callbacks do nothing. A failed
     * upload therefore leaves done false, and the wait above never succeeds.
     */
    static class IntentHolder implements ImageUploader.ImageUpLoadingListener {
        final AtomicBoolean done = new AtomicBoolean();

        public void onUpLoadingStarted(View view) {
        }

        public void onUpLoadingFailed(View view) {
        }

        public void onUpLoadingComplete(View view) {
            done.set(true);
        }

        public void onProgressUpdate(View view, long current, long total) {
        }
    }
}
