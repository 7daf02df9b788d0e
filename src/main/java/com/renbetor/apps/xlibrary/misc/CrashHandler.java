/*
 * Records crashes as JSON and sends them to a remote service before the process ends. Callers get
 * the single instance from getInstance, then call init, which installs it as the process-wide
 * default uncaught-exception handler and keeps the previous one. On a crash, handleEx builds a
 * JSON record with user, package, version code, SDK level and stack trace. A new looper thread
 * then waits two seconds and fetches the timestamp URL. It turns that reply into query parameters,
 * posts the record to the record URL and kills the process. init must run before any crash,
 * because handleEx reads mContext and uncaughtException may call mDefaultHandler.
 */
package com.renbetor.apps.xlibrary.misc;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renbetor.apps.xlibrary.network.JsonClient;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler mInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private String mTimeStampUrl, mRecordUrl, mPackage, mUser;

	private CrashHandler(String user, String pkg, String t, String r) {
		mTimeStampUrl = t;
		mRecordUrl = r;
		mPackage = pkg;
		mUser = user;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleEx returns false only for a null throwable, so only then do the saved handler and
		// the immediate kill run; otherwise the process ends inside the sender thread.
		if (!handleEx(ex)) {
			mDefaultHandler.uncaughtException(thread, ex);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * Only the first call's arguments are kept; later calls return the existing instance with its
	 * original user, package and URLs.
	 */
	public synchronized static CrashHandler getInstance(String user,
			String pkg, String t, String r) {
		if (mInstance == null) {
			mInstance = new CrashHandler(user, pkg, t, r);
		}
		return mInstance;
	}

	public void init(Context ctx) {
		mContext = ctx;
		// Read before replacing it, so the previous default handler is still reachable from
		// uncaughtException.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private boolean handleEx(Throwable ex) {
		boolean handled = false;
		if (ex == null)
			return handled;
		handled = true;

		final JSONObject json = new JSONObject();
		try {
			// collect crash info to send to the service
			json.put("user", this.mUser);
			json.put("package", this.mPackage);
			json.put("version",
					X.Helper.getVersionCode(mContext, mPackage));
			json.put("osversion", Build.VERSION.SDK_INT);

			// The stack trace, plus the cause's trace when there is one, is printed into a string
			// so it can go into the JSON as text.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			if (ex.getCause() != null)
				ex.getCause().printStackTrace(pw);
			String errormsg = sw.toString();

			json.put("msg", errormsg);
			sw.close();
			pw.close();
		} catch (Exception ee) {

		}
		// send crash info after a short delay, then exit
		new Thread() {
			public void run() {
				// Looper.prepare gives this new thread a message queue so the Handler can post the
				// delayed send; Looper.loop blocks until the runnable calls quit.
				Looper.prepare();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String url = new StringBuilder(String.valueOf(mTimeStampUrl))
									.append("v=TT").toString();
							// The record is posted only when the timestamp request returns a
							// non-null reply; any exception is swallowed and the process is killed
							// either way.
							String is = JsonClient.getRequest(url);
							if (is != null) {
								String getParamaters = JsonClient
										.doGetParamsEx(is, mContext);
								String rep = JsonClient.postRequest(
										new StringBuilder(String.valueOf(mRecordUrl)).append(
												getParamaters).toString(),
										json.toString(), false);
								Log.d("ooxx", rep);
							}
						} catch (Exception e) {

						}
						Looper.myLooper().quit();
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(1);
					}
				}, 2000);
				Looper.loop();
			}
		}.start();
		return handled;
	}
}
