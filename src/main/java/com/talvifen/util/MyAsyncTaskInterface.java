package com.talvifen.util;

/**
 * 异步任务回调接口
 */
public interface MyAsyncTaskInterface {
	/**
	 * 主线程处理
	 * @param reqId 任务请求id
	 */
	public void doTaskInMainThread(Integer reqId);
	
	/**
	 * 子线程处理
	 * @param reqId 任务请求id
	 */
	public void doTaskInBackground(Integer reqId);
}
