package com.talvifen.util;

/** Debug log lines. */
public final class DebugLog {
	private DebugLog() {
	}

	public static void e(String msg) {
		android.util.Log.e("owner-debug", String.valueOf(msg));
	}
}
