/*
 * While the activity is in the foreground, mScan runs on the main looper. It takes a picture from
 * CameraManager and tries to decode it, then either returns the text and finishes or schedules
 * itself again 300 ms later. onResume starts this loop and onPause removes it, so no pending run
 * outlives the visible activity. decode turns the bitmap's ARGB pixels into a luminance source,
 * binarizes it and hands it to zxing's MultiFormatReader.
 */
package com.talvifen.zxing.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.talvifen.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: takes frames from the camera until one holds a code, decodes it (zxing) and returns its
 * text as the String extra "result" with RESULT_OK. Back cancels.
 */
public class MipcaActivityCapture extends Activity {
	private static final long FRAME_MILLIS = 300;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			String text = decode(CameraManager.takePicture());
			if (text != null) {
				setResult(RESULT_OK, new Intent().putExtra("result", text));
				finish();
			} else {
				// Picture capture and decoding both run on the main thread, once per FRAME_MILLIS,
				// until a code is found.
				mHandler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setGravity(Gravity.CENTER);
		hint.setText("将二维码放入框内，即可自动扫描");
		setContentView(hint);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(mScan);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mScan);
		super.onPause();
	}

	/** The text of the code in the picture, or null when it shows none. */
	static String decode(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		int w = picture.getWidth(), h = picture.getHeight();
		int[] pixels = new int[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		// TRY_HARDER spends more time on each picture looking for a code; CHARACTER_SET reads the
		// code's bytes as UTF-8.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
