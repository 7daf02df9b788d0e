/*
 * Checks whether an activity may write external storage and, if not, asks the user for that
 * permission.
 */
package com.talvifen.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** Runtime storage permission; the answer comes to onRequestPermissionsResult with request code 20. */
public final class PermissionUtil {
	public static final int REQUEST_STORAGE = 20;

	private PermissionUtil() {
	}

	public static boolean hasStorageWritePermission(Activity activity) {
		// Before API 23 the permission is granted at install, so the check returns true without
		// calling checkSelfPermission, which only exists from API 23 on.
		return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestStoragePermission(Activity activity) {
		activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
	}
}
