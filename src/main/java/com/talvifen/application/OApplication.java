package com.talvifen.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sytenix.jade.Api.SytenixHttpHelper;

/**
 * The app's Application: shared preferences "owner", the main thread's handler, and the image loader.
 */
public class OApplication extends Application {

	public static Context context;

	public static SharedPreferences sharedPreferences;

	/** Read by PushService after the XMPP login; the first login after a start is the first. */
	public static boolean isFirstLogin = true;

	private static int mainTid;

	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		sharedPreferences = getSharedPreferences("owner", Context.MODE_PRIVATE);
		mainTid = android.os.Process.myTid();
		handler = new Handler();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SytenixHttpHelper.init(this);
	}

	public static int getMainTid() {
		return mainTid;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static Context getOApplicationContext() {
		return context;
	}
}
