package com.talvifen.util;

import android.content.Context;

/** dp to pixels (PublicFunction.dip2px). */
public class DensityUtil {
	public int dip2px(Context context, float dp) {
		return PublicFunction.dip2px(context, dp);
	}
}
