package com.talvifen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** Image files. */
public final class ImageUtil {
	private ImageUtil() {
	}

	/** Decodes src at most 1024 px on its longer side, writes it to dst as JPEG and returns it (null if src can't be read). */
	public static Bitmap compressImageToFile(String src, String dst) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, o);
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / sample > 1024) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap b = BitmapFactory.decodeFile(src, o);
		if (b == null) {
			return null;
		}
		try (FileOutputStream out = new FileOutputStream(dst)) {
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/** Decodes src scaled down to about w x h (a size of 0 or less leaves it whole); null if src can't be read. */
	public static Bitmap compressImageFromFile(String src, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, o);
		int sample = 1;
		while (w > 0 && h > 0 && o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(src, o);
	}
}
