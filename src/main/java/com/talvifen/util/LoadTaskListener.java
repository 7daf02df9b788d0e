/*
 * Receives a load's outcome, a response stream on success or a failure call, each with its request
 * id.
 */
package com.talvifen.util;

import java.io.InputStream;

/**
 * 该接口的实例由UI线程调用，所以操作UI不会引起异常
 * loadTaskSuccess()：http连接成功执行此方法
 * loadTaskFail()：http连接失败执行此方法
 */
public interface LoadTaskListener{
	public void loadTaskSuccess(InputStream result, int reqId);
	public void loadTaskFail(InputStream result, int reqId);
}
