/*
 * Shows a generated QR image to the capture screen through CameraManager.show and expects the
 * decoded text back as the screen's result. After each test, show(null) clears the image so later
 * tests see no code.
 */
package com.talvifen.zxing.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvifen.AppTest;
import com.talvifen.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MipcaActivityCaptureTest extends AppTest {
    @After
    public void takeAway() {
        CameraManager.show(null);
    }

    public static Bitmap qr(String text) throws Exception {
        // ZXing encodes the text into a 200 by 200 matrix, and each cell becomes one black or
        // white pixel of a bitmap of the same size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    @Test
    public void aCodeInFrontOfTheCameraIsDecodedAndReturned() throws Exception {
        Activity a = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // A second of looper time with no image must leave the screen open, so any finish can only
        // come from a decoded code.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(a.isFinishing());
        CameraManager.show(qr("PATROL-0001"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The decoded text comes back under the extra key result.
        assertEquals("PATROL-0001", shadowOf(a).getResultIntent().getStringExtra("result"));
    }
}
