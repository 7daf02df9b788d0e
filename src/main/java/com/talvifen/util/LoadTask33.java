/*
 * Runs one HTTP request off the main thread and passes the response stream to a listener on the
 * main thread, tagged with the caller's request id. The constructor used picks the method: without
 * a value map the task issues a GET, optionally gzip, and with a map it issues a POST that also
 * receives the request id. Any exception during the request is printed and leaves a null stream,
 * which routes the listener to loadTaskFail instead of loadTaskSuccess.
 */
package com.talvifen.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 这个类组合数据将会返回到服务器
 * 并返回结果信息,返回包括刷新数据等操作。
 */
public class LoadTask33 extends AsyncTask<Void, Void, InputStream> {
	
	private String           url          = null;
	private LoadTaskListener listener     = null;
	private Map<String, String> valuePair    = null;
	private int              reqId        = -1;
	private boolean          isGzip       = false;
	/**
	 * 构造方法
	 * @param url http路径，LoadTask33将会根据Map类型的vervalue是否为null来判断是调用getUrlDataOfGet方法还是getUrlDataOfPost方法，
	 * 如果Map类型的vervalue不为nul就调用getUrlDataOfPost方法来得到网络获取的数据，否则就调用getUrlDataOfGet方法来得到网络获取的数据
	 * @param listener 监听器
	 * @param isGzip 是否gzip
	 * @param reqId 请求id
	 */
	public LoadTask33(String url, LoadTaskListener listener, boolean isGzip, int reqId) {		
		this.url      = url;
		this.reqId    = reqId;
		this.listener = listener;
		this.isGzip   = isGzip;
	}
	
	/**
	 * 构造方法
	 * @param url http路径
	 * @param valuePair 组合数据
	 * @param listener 监听器
	 * @param reqId 请求id
	 */
	public LoadTask33(String url, Map<String, String> valuePair, LoadTaskListener listener, int reqId) {		
		// This constructor leaves isGzip false and sets valuePair, so the task always takes the
		// POST path, even for an empty map.
		this.url       = url;
		this.valuePair = valuePair;
		this.listener  = listener;
		this.reqId     = reqId;
	}

	// 子线程执行操作
	@Override
	protected InputStream doInBackground(Void... params) {
		// 获得网络数据连接
		InputStream  response      = null;
		ParseTool    jsonParseTool = new ParseTool();
		try {
			if(valuePair == null){
				response = jsonParseTool.getUrlDataOfGet(url, isGzip);
			}
			else{
				response = jsonParseTool.getUrlDataOfPost(url, valuePair, reqId);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	// 在doInBackground执行完后调用
	@Override
	protected void onPostExecute(InputStream result) {
		super.onPostExecute(result);
		if (result != null) {
			listener.loadTaskSuccess(result, reqId);
		} else {
			listener.loadTaskFail(result, reqId);
		}
	}
}
