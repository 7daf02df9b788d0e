/*
 * Starts and stops PushService with an explicit intent. startWork starts it only for
 * LOGIN_TYPE_NORMAL, so an auto login leaves the service as it is.
 */
package com.talvifen.openfire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvifen.util.Log;

import java.util.List;

/**
 * 
				通过启动一个Service来保持Push的连接状态，并提供启动和停止该服务的方法。
 * 
 */
public class ServiceManage {

	public static final int LOGIN_TYPE_NORMAL = 1;
	public static final int LOGIN_TYPE_AUTO = 2;

	/**
	 * 开始启动Service，以保证Push Service的运行。仅在普通登录时启动。
	 * 
	 * @param context
	 */
	public static void startWork(Context context ,int loginType) {
		// LOGIN_TYPE_AUTO or any other value does nothing.
		if(loginType == LOGIN_TYPE_NORMAL){
		Log.i("准备开启服务");
		Intent intent = new Intent();
		intent.setClass(context, PushService.class);
		context.startService(intent);}
	}

	/**
	 * 
	 * 停止Push Service
	 * 
	 */
	public static void stopWork(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, PushService.class);
		// stopService ends the service however many times it was started, which runs
		// PushService.onDestroy and its cleanup.
		context.stopService(intent);
	}

	public static void destroyService(Context context) {

	}

	public static void resumeWork(Context context) {

	}

	public static void isPushEnabled(Context context) {

	}

	public static void setTags(Context context, List<String> tags) {

	}

	public static void delTags(Context context, List<String> tags) {

	}

	public static void listTags(Context context) {

	}

	public static void activityStarted(Activity activity) {

	}

	public static void activityStoped(Activity activity) {

	}
}
