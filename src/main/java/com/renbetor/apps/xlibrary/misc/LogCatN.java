/*
 * Sends one action record per call, in the background, on the same pattern as LogCat. Each job
 * builds a JSON body of phone, source, action, grade and dealer. It reads the timestamp from the
 * "value" field of the reply from timestampurl and turns it into query parameters with
 * JsonClient.doGetParams. It then posts the body to url plus those parameters. Jobs stay in
 * mTaskList until their run ends, and stop clears mInstance, so the next getInstance builds a
 * sender with a new pool.
 */
package com.renbetor.apps.xlibrary.misc;

import android.content.Context;
import android.util.Log;

import com.renbetor.apps.xlibrary.network.JsonClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LogCatN {

	public static final int NORMAL = 0;//普通消息
	public static final int IMPORTANT = 100;//重要消息
	
	public static final int LOGIN = 1;
	public static final int LOGOFF = 2;
	
	
	private static LogCatN mInstance;
	private static final Object mSync = new Object();
	private ArrayList<OneLog> mTaskList;
	private ExecutorService mServices;
	private static final int MAXTHREADS = 2;
	static int mRunCount = 0;

	public static LogCatN getInstance() {
		if (mInstance == null)
			synchronized (mSync) {
				mInstance = new LogCatN();
			}
		return mInstance;
	}

	public LogCatN() {
		mTaskList = new ArrayList<LogCatN.OneLog>();
		mServices = Executors.newFixedThreadPool(MAXTHREADS);
	}
	/**
	 * Synchronized on this instance, like stop and the removal at the end of run, so the task list
	 * is only changed under one lock.
	 */
	public synchronized void startOneLog1(String phone,
			String source,
			String action,
			int grade,
			String timestampurl,
			String url,
			Context ctx,
			String dealer) {
		OneLog task = new OneLog(phone, source, action, grade,timestampurl,url,ctx,dealer);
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
		private String mPhone;
		private String mSource;
		private String mAction;
		private int mGrade;
		private String mTimeStampUrl;
		private String mUrl;
		private Context mContext;
		private boolean mIsWorking = false;
		private String mDealer;
		private static final int TRYTIMES = 2;

		public OneLog(String phone,
				String source,
				String action,
				int grade,
				String timestampurl,
				String url,
				Context ctx,
				String dealer) {
			mPhone = phone;
			mSource = source;
			mAction = action;
			mGrade = grade;
			mIsWorking = true;
			mTimeStampUrl = timestampurl;
			mUrl = url; 
			mContext = ctx;
			mDealer = dealer;
		}

		public void stopTask() {
			mIsWorking = false;
		}

		@Override
		public void run() {
			int n = 0;
			mRunCount++;
			while (++n <= TRYTIMES) {
				if (!mIsWorking)
					return;
				try {
					if (mPhone.length() == 0)
						mPhone = X.Helper.getIMEI(mContext);
					// grade is written inside quotes, so grade 3 is sent as "grade":"3", a string
					// value.
					String params = "{"+"\"phone\""+":"+"\""+mPhone+"\","+"\"source\""+":"+"\""+mSource+"\","
							+"\"action\""+":"+"\""+mAction+"\","+"\"grade\""+":"+"\""+mGrade+"\","+"\"dealer\""+":"+"\""+mDealer+"\"}";

					try {
						String is = JsonClient.getRequest(mTimeStampUrl+"v=TT");
						if (is != null) {
							String timeStamp = is;
							// A reply without a "value" field throws JSONException. The inner
							// catch swallows it, so nothing is posted and the job ends.
							timeStamp = new JSONObject(timeStamp).getString("value");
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
					// Ends the loop after one pass whatever the request's outcome. Only an error
					// while building the body, such as a null phone, reaches the outer catch and
					// allows the second pass.
					break;
				} catch (Exception e) {
					Log.d("ooxx", e.getMessage());
				}
			}
			synchronized (LogCatN.this) {
				mTaskList.remove(this);
			}
			// An early return after stopTask skips this decrement.
			mRunCount--;
		}
	}
}
