/*
 * Writes and reads back a text file through FileFunc, then encodes a solid red 800x400 PNG into a
 * temporary folder. The PNG is decoded and resized through ImageFunc, and each result's size is
 * checked against the 2:1 source. Last, it copies the raw PNG bytes with FileFunc and decodes that
 * saved copy.
 */
package com.renbetor.apps.xlibrary.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talvifen.AppTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ImageFuncTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** FileFunc writes and reads back text, and saves bytes; ImageFunc decodes scaled, resizes and reads the saved copy. */
    @Test
    public void filesAndBitmapsAreWrittenReadScaledAndSaved() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FileFunc.init(ctx);
        FileFunc.writeFile("note.txt", "物业通知", ctx);
        assertEquals("物业通知", FileFunc.readFile("note.txt", ctx));

        Bitmap src = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        File f = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A zero height is derived from the source's aspect ratio: 800x400 asked for 200 wide
        // gives 200x100.
        Bitmap small = ImageFunc.decodeSampledBitmap(f.getPath(), 200, 0);
        assertEquals(200, small.getWidth());
        assertEquals(100, small.getHeight());
        assertEquals(400, ImageFunc.toFixed(src, 400).getWidth());
        // The image is fitted inside a 400x300 box: scaling 800x400 by 400/800 gives 400x200,
        // which is within 300 high.
        assertEquals(400, ImageFunc.decodeSampledBitmap2(f.getPath(), 400, 300).getWidth()); // fits, not 600x300

        byte[] raw = FileFunc.readRaw(f.getPath());
        String saved = FileFunc.saveRaws2File(raw, "copy.png", ctx);
        // The saved path returned by saveRaws2File is read back, so the byte-for-byte comparison
        // covers where the copy was written.
        assertArrayEquals(raw, FileFunc.readRaw(saved));
        // Same ratio rule on the copy: 100 wide with height 0 gives 100x50.
        Bitmap copy = ImageFunc.getBitmap2(saved, 100, 0, true);
        assertEquals(100, copy.getWidth());
        assertEquals(50, copy.getHeight());
    }
}
