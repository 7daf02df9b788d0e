package com.talvifen.util;

/**
 * 发送同步消息
 */
public class SyncMessageDistribution implements Runnable{
	/**
	 * These values are stored at construction and handed unchanged to the listener.
	 */
	private int what                                   = -1;
	private String message                             = null;
	private Object data                                = null;
	private OnSyncMessageReceivedListener listener     = null;
	
	/**
	 * 构造方法
	 * @param what 消息what
	 * @param message 消息message
	 * @param data 需要带给Activity其它数据
	 * @param listener Activity实现的消息接收监听器
	 */
	public SyncMessageDistribution(int what, String message, Object data, OnSyncMessageReceivedListener listener) {
		this.what     = what;
		this.message  = message;
		this.data     = data;
		this.listener = listener;
	}
	
	/**
	 * The listener runs on whichever thread executes this Runnable. With a null listener the
	 * message is dropped.
	 */
	@Override
	public void run() {
		if(listener != null){
			listener.handleMessage(what, message, data);
		}
	}
	
	/**
	 * 接收同步消息
	 */
	public interface OnSyncMessageReceivedListener{
		/**
		 * 处理消息
		 * @param what 消息what
		 * @param message 消息message
		 * @param data 需要带给Activity其它数据
		 */
		public void handleMessage(int what, String message, Object data);
	}
}
