/*
 * Wraps a MyAsyncTaskInterface so its background step runs on a worker thread, then its
 * main-thread step runs with the same request id. execute must receive at least one Integer, since
 * only the first is read and a missing one throws.
 */
package com.talvifen.util;

import android.os.AsyncTask;

/**
 * 异步操作类
 */
public class MyAsyncTask extends AsyncTask<Integer, Void, Integer>{
	/*异步任务回调接口*/
	private MyAsyncTaskInterface asyncTaskInter = null;
	
	/**
	 * 构造方法
	 * @param asyncTaskInter 异步任务回调接口
	 */
	public MyAsyncTask(MyAsyncTaskInterface asyncTaskInter) {
		this.asyncTaskInter = asyncTaskInter;
	}
	
	/**
	 * 在后台线程中执行任务
	 */
	@Override
	protected Integer doInBackground(Integer... reqId) {
		asyncTaskInter.doTaskInBackground(reqId[0]);
		return reqId[0];
	}
	
	/**
	 * 主线程执行任务
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		asyncTaskInter.doTaskInMainThread(result);
	}
}
