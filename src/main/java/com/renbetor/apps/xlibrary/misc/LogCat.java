/*
 * Sends one user-activity record per call, in the background. Each OneLog job fetches a reply from
 * timestampurl and strips the known success wrapper to get the bare timestamp. It turns the
 * timestamp into query parameters through JsonClient.doGetParams, then posts a JSON body of id,
 * optype, name1, value1 and imei to url plus those parameters. Errors are logged or dropped, and
 * the caller never learns the outcome.
 */
package com.renbetor.apps.xlibrary.misc;

import android.content.Context;
import android.util.Log;

import com.renbetor.apps.xlibrary.network.JsonClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends log records in the background on a pool of MAXTHREADS threads. stop() flags queued records
 * and shuts the pool down; the next getInstance() then makes a new sender.
 */
public class LogCat {

	public static final int NORMAL = 0;//普通消息
	public static final int IMPORTANT = 100;//重要消息
	
	public static final int LOGIN = 1;
	public static final int LOGOFF = 2;
	
	
	private static LogCat mInstance;
	private static final Object mSync = new Object();
	private ArrayList<OneLog> mTaskList;
	private ExecutorService mServices;
	private static final int MAXTHREADS = 2;
	/**
	 * Increased when a job starts and decreased at its normal end. The early return after stopTask
	 * skips the decrement.
	 */
	static int mRunCount = 0;

	public static LogCat getInstance() {
		if (mInstance == null)
			synchronized (mSync) {
				mInstance = new LogCat();
			}
		return mInstance;
	}

	public LogCat() {
		mTaskList = new ArrayList<LogCat.OneLog>();
		mServices = Executors.newFixedThreadPool(MAXTHREADS);
	}

	/**
	 * Synchronized on this instance, like stop and the removal at the end of run, so only one
	 * thread changes mTaskList at a time.
	 */
	public synchronized void startOneLog(String UserID,String OptType,String Name,String Value,String timestampurl,String url,Context ctx) {
		OneLog task = new OneLog(UserID,OptType,Name,Value,timestampurl,url,ctx);
		mTaskList.add(task);
		mServices.submit(task);
	}

	public synchronized void stop() {
		while (mTaskList.size() != 0) {
			OneLog task = mTaskList.remove(0);
			task.stopTask();
		}
		mServices.shutdown();
		mInstance = null;
	}

	class OneLog implements Runnable {
		private String mUserID;
		private String mOptType;
		private String mName;
		private String mValue;
		private String mTimeStampUrl;
		private String mUrl;
		private Context mContext;
		private boolean mIsWorking = false;
		private static final int TRYTIMES = 2;

		public OneLog(String UserID,String OptType,String Name,String Value,String timestampurl,String url,Context ctx) {
			Log.d("ooxx", "UserID:"+UserID+";"+"OptType"+OptType+";"+"Name:"+Name);
			mUserID = UserID;
			mOptType = OptType;
			mName = Name;
			mValue = Value;
			mIsWorking = true;
			mTimeStampUrl = timestampurl;
			mUrl = url; 
			mContext = ctx;
		}

		public void stopTask() {
			mIsWorking = false;
		}

		@Override
		public void run() {
			int n = 0;
			mRunCount++;
			// The break after the first pass ends the loop even when sending failed, because the
			// inner catch swallows every network error. A second pass happens only when building
			// the body throws.
			while (++n <= TRYTIMES) {
				if (!mIsWorking)
					return;
				try {
					// An empty user id is sent as "0". A null one throws here, and the outer catch
					// logs it before the second pass.
					if(mUserID.length()==0)
						mUserID="0";
					String params = "{"+"\"id\""+":"+"\""+mUserID+"\","+"\"optype\""+":"+"\""+mOptType+"\","
									+"\"name1\""+":"+"\""+mName+"\","+"\"value1\""+":"+"\""+mValue+"\","+ "\"imei\":\""+X.Helper.getIMEI(mContext)+"\"}";
					try {
						String is = JsonClient.getRequest(mTimeStampUrl+"v=TT");
						if (is != null) {
							String timeStamp = is;
							// Removes the literal success prefix and the closing "} of the reply,
							// leaving the data value. Any part of the reply that does not match
							// these exact strings stays in the timestamp.
							timeStamp = timeStamp.replace("{\"error_code\":\"success\",\"data\":\"", "");
							timeStamp = timeStamp.replace("\"}", "");
							String getParamaters = JsonClient.doGetParams(timeStamp,mContext);
							String istream;
							try {
								istream = JsonClient.postRequest(mUrl+getParamaters ,params,false);
								Log.d("ooxx", "Logcat:" +istream);
							} catch (Exception e) {
							}
							
						}

					} catch (Exception e) {
					}
					break;
				} catch (Exception e) {
					Log.d("ooxx", e.getMessage());
				}
			}
			synchronized (LogCat.this) {
				mTaskList.remove(this);
			}
			mRunCount--;
		}
	}
}
