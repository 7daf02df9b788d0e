package com.talvifen.wheel;

import android.app.Activity;

/** The size of the activity's screen. */
public class ScreenInfo {
	private final Activity mActivity;

	public ScreenInfo(Activity activity) { mActivity = activity; }

	public int getHeight() { return mActivity.getResources().getDisplayMetrics().heightPixels; }
}
