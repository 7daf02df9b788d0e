/*
 * Stand-in for the Baidu push SDK (a push service, which can't be had): it only records whether
 * push work was started for the app, and pushes nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static volatile boolean working;

	public static void startWork(Context context, int loginType, String apiKey) {
		working = true;
	}

	public static void stopWork(Context context) {
		working = false;
	}
}
