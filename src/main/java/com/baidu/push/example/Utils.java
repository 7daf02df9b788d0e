package com.baidu.push.example;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads a meta-data value of the app's manifest (the push service's api_key). */
public class Utils {
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			return meta == null ? null : meta.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
