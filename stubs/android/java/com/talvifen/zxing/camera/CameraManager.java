/*
 * Stand-in for the device camera behind the QR scanner (a device: can't be had here). It hands the
 * scanner the picture its lens currently sees: whatever was put in front of it with show(...), or
 * none. The scanner decodes that picture for real.
 */
package com.talvifen.zxing.camera;

import android.graphics.Bitmap;

public final class CameraManager {
	private static Bitmap sInView;

	private CameraManager() {
	}

	/** Puts a picture in front of the lens (null: nothing). */
	public static synchronized void show(Bitmap picture) {
		sInView = picture;
	}

	/** The frame the camera captures now, or null when nothing is in front of it. */
	public static synchronized Bitmap takePicture() {
		return sInView;
	}
}
