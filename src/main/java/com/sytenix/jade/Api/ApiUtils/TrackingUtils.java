/*
 * Gathers device, app and screen details into a TrackingInfo, with the OS fixed as "android" and
 * the service as "dl".
 */
package com.sytenix.jade.Api.ApiUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class TrackingUtils {
	public static TrackingInfo getTrackingInfo(Context mContext){
		TrackingInfo info = new TrackingInfo();
		info.setDeviceId(getDeviceId(mContext));
		info.setTimeStamp(getTimeStamp());
		// Index 0 of getAppVersioin is the version name, or "0" if the package lookup failed.
		info.setVersion(getAppVersioin(mContext)[0]);
		info.setOs("android");
		info.setService("dl");
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setDeviceName(Build.MODEL);
		info.setImsi(getImsi(mContext));
		String [] screendesc = getScreenDesc(mContext);
		info.setScreenWidth(screendesc[0]);
		info.setScreenHeight(screendesc[1]);
		return info;
	}
	
	/**
	 * Returns the subscriber id from TelephonyManager, or an empty string when it is null.
	 */
	public static String getImsi(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm.getSubscriberId() == null)
        	return "";
        return tm.getSubscriberId();
    }
	
	/**
	 * Same pattern as getImsi, for the device id: null becomes an empty string.
	 */
	private static String getDeviceId(Context mContext) {
		 TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        if(tm.getDeviceId() == null)
	        	return "";
	        return tm.getDeviceId();
	}
	
	public static synchronized long getTimeStamp() {
		
		return System.currentTimeMillis();
	}
	
	/**
	 * Returns {versionName, versionCode as text}, e.g. {"2.1", "21"}; any exception during the
	 * lookup yields {"0", ""}.
	 */
	public static String[] getAppVersioin(Context mContext){
		String[] codename = null;
		try {
			PackageManager packageManager = mContext.getPackageManager();
		    PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		    String versionCode = packageInfo.versionCode + "";
		    String versionName = packageInfo.versionName;
		    codename = new String[]{versionName,versionCode};
		} catch (Exception e) {
		    codename = new String[]{"0","" };
		}
		return codename;
	}
	
	/**
	 * Returns {width, height} in pixels as strings from the current resources, so a 1080x1920
	 * display gives {"1080", "1920"}.
	 */
	public static String[] getScreenDesc(Context mContext){
		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();  
		String[] dis = new String[]{ Integer.toString(metric.widthPixels) ,Integer.toString(metric.heightPixels) };
		return  dis;
	}

}
