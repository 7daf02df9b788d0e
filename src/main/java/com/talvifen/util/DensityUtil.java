package com.talvifen.util;

import android.content.Context;

/** dp to pixels. */
public class DensityUtil {
	public int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
