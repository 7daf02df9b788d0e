/*
 * Shared base for the app's screens, run by each subclass through the activity lifecycle. On
 * resume it registers a permission-guarded receiver for update offers and login conflicts and,
 * when the app returns from the background, restarts push and re-announces XMPP presence. On stop
 * it marks the user offline when another package is on top. An update offer leads to Beginning and
 * loadFile, which download on a worker thread and report through the handler, which finally opens
 * the package installer. A conflict leads to logout, which passes work to MyAsyncTask with this
 * activity as its MyAsyncTaskInterface; loading-dialog and toast helpers are also provided.
 */
package com.talvifen.owner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.talvifen.application.OApplication;
import com.talvifen.dialog.FlippingLoadingDialog;
import com.talvifen.dialog.HandyTextView;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.ServiceManage;
import com.talvifen.openfire.XMPPHelper;
import com.talvifen.util.Log;
import com.talvifen.util.MyAsyncTask;
import com.talvifen.util.MyAsyncTaskInterface;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.packet.Presence;

public class BaseActivity extends FragmentActivity implements
		MyAsyncTaskInterface {

	/**
	 * 进度条控件
	 */
	private ProgressBar pb;

	/**
	 * 显示百分比的控件
	 */
	private TextView tv;

	/** Held only by apps signed like this one: the update offer and the conflict logout take only broadcasts sent by such an app. */
	public static final String APP_BROADCAST_PERMISSION = "com.velmetec.xjwyowner.permission.APP_BROADCAST";

	/**
	 * Lives between onResume and onPause; myReceiver below lives from onCreate to onDestroy.
	 */
	private BaseActivityReceiver receiver = null;
	private MyBaseActivityReceiver myReceiver = null;

	private IntentFilter myFilter = null;

	private IntentFilter filter = null;

	/**
	 * Lets onPause and onDestroy unregister receiver only while it is registered, so an onDestroy
	 * after onPause skips it.
	 */
	private boolean isRegistered = false;

	private AlertDialog mDialog;
	/**
	 * Last percent shown by the download dialog; static, so it is shared by every screen.
	 */
	public static int loading_process;

	private XMPPHelper mXMPPHelper;

	/**
	 * Set true before presence is sent in onResume; if nothing clears it within the 3-second wait,
	 * a reconnect broadcast goes out.
	 */
	private static boolean ifToLogin = true;

	private static boolean ifGetReceipt = false;

	protected FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (receiver == null) {
			receiver = new BaseActivityReceiver();
		}
		if (myReceiver == null) {
			myReceiver = new MyBaseActivityReceiver();
		}
		// Built here but registered only in onResume, where the permission is applied.
		filter = new IntentFilter();
		filter.addAction("has.new.version.unread");
		filter.addAction("login_is_conflict");

		myFilter = new IntentFilter();
		myFilter.addAction("not_choose_login");
		// Registered for the whole life of the activity, so a not_choose_login broadcast finishes
		// it even while it is paused.
		registerReceiver(myReceiver, myFilter);
		mXMPPHelper = XMPPHelper.getInstance();
		mLoadingDialog = new FlippingLoadingDialog(BaseActivity.this, "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("BaseActivity onPause");
		// Unregistered while hidden so update dialogs only appear on the visible screen; onResume
		// registers it again.
		if (isRegistered) {
			unregisterReceiver(receiver);
			isRegistered = false;
		}
	}

	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("BaseActivity onDestroy");
		if (isRegistered) {
			unregisterReceiver(receiver);
			isRegistered = false;
		}
		// Nulled so the receiver is unregistered at most once.
		if (null != myReceiver) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	private class MyBaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("not_choose_login".equals(action)) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("执行Base中的onResume");
		// Whole megabytes by integer division, e.g. 268435456 bytes / 1024 / 1024 = 256.
		long totalMemory = (Runtime.getRuntime().totalMemory() / 1024 / 1024);
		long freeMemory = (Runtime.getRuntime().freeMemory() / 1024 / 1024);
		long maxMemory = (Runtime.getRuntime().maxMemory() / 1024 / 1024);
		Log.i("Runtime.getRuntime().totalMemory():" + totalMemory + "M");
		Log.i("Runtime.getRuntime().freeMemory():" + freeMemory + "M");
		Log.i("Runtime.getRuntime().maxMemory()" + maxMemory + "M");
		registerReceiver(receiver, filter, APP_BROADCAST_PERMISSION, null);
		isRegistered = true;
		// A conflict stored while this screen was away still forces logout here;
		// doTaskInMainThread clears the flag.
		boolean isConflict = PublicFunction.getPrefBoolean("is_conflict", false);
		if (isConflict) {
			logoutForConflict();
		}
		// Defaults to true and is set false only by onStop when another package is on top, so the
		// push and presence steps below run only on return from the background.
		boolean isRunningForeground = PublicFunction.getPrefBoolean("isRunningForeground", true);
		Log.i("BaseActivity isRunningForeground=" + isRunningForeground);
		if (!isRunningForeground) {
			PushManager.startWork(this, 0, Utils.getMetaValue(this, "api_key"));
		}
		if (ConnectManager.checkLogged()) {
			if (mXMPPHelper.isAuthenticated()) {
				Log.i("连接存在！");
				String mLoginState = PublicFunction.getPrefString(
						"login_state", "");
				Log.i("我的登录状态：" + mLoginState);
				if (!isRunningForeground) {
					// Worker thread, since the packet send and the sleep must stay off the main
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							setIfToLogin(true);
							setIfGetReceipt(true);
							try {
								Presence p = new Presence(Presence.Type.available);
								mXMPPHelper.sendPacket(p);
								Date date = new Date(System.currentTimeMillis());
								Log.i("发送上线通知时间：" + date);
								// 通过首选项保存登录状态
								PublicFunction.setPrefString("login_state", "online");
								// Gives the server 3 seconds to answer; if ifToLogin has been set
								// false by then, no reconnect broadcast is sent, otherwise
								// to_login_without_receipt goes out.
								Thread.sleep(3000);
								Date date2 = new Date(
										System.currentTimeMillis());
								Log.i("线程睡眠3秒后：" + date2);
								if (getIfToLogin()) {
									Log.i("连接了，上线没有收到服务器回执，发出重连广播！");
									Intent intent = new Intent(
											"to_login_without_receipt");
									OApplication.context.sendBroadcast(intent);
								}
								// Restores both flags for the next return from the background.
								setIfToLogin(true);
								BaseActivity.setIfGetReceipt(false);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			} else {
				if (!isRunningForeground) {
					Log.i("没有连接，发出重连广播！");
					// With a logged-in account but no authenticated connection, log in again only
					// when coming back from the background.
					mXMPPHelper.login();
				}
			}
		}
		// Set after the checks above, so a later onResume without an intervening onStop skips
		// them.
		PublicFunction.setPrefBoolean("isRunningForeground", true);
	}

	public static void setIfToLogin(boolean ifLogin) {
		ifToLogin = ifLogin;
	}

	public static boolean getIfToLogin() {
		return ifToLogin;
	}

	public static void setIfGetReceipt(boolean ifGetReceipt) {
		BaseActivity.ifGetReceipt = ifGetReceipt;
	}

	public static boolean getIfGetReceipt() {
		return ifGetReceipt;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("base onStop");
		// Presence goes offline only when another package is on top; moving between this app's own
		// screens changes nothing.
		String topPackageName = PublicFunction.getPackageName(this);
		String thisPackageName = getPackageName();
		Log.i("thisPackageName:" + thisPackageName);
		if (topPackageName != null && thisPackageName != null) {
			if (!thisPackageName.equals(topPackageName)) {
				if (ConnectManager.getConnection() != null) {
					Log.i("执行显示脱机状态");
					PublicFunction.getPrefString("userAccount", "");
					PublicFunction.setPrefString("login_state", "offline");
					// Unavailable presence is sent on a separate thread because it uses the
					// network.
					Thread disThread = new Thread() {
						@Override
						public void run() {
							Presence p = new Presence(Presence.Type.unavailable);
							mXMPPHelper.sendPacket(p);
						}
					};
					Log.i(" BaseActivity disThread.getState():"
							+ disThread.getState());
					if (Thread.State.NEW.equals(disThread.getState())) {
						disThread.start();
					}
				}
				PublicFunction.setPrefBoolean("isRunningForeground", false);
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog and downloads url on a new thread. Pressing "download
	 * in background" starts VersionService and dismisses the dialog, but the thread started here
	 * keeps running and keeps posting progress to the handler.
	 */
	public void Beginning(final String url) {
		final LinearLayout ll = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_loadapk, null);

		pb = (ProgressBar) ll.findViewById(R.id.down_pb);
		tv = (TextView) ll.findViewById(R.id.tv);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(ll);

		builder.setCancelable(false);
		builder.setTitle(getString(R.string.updating_progress));

		builder.setNegativeButton(getString(R.string.download_in_background),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击后台下载后启动下载服务
						Intent intent = new Intent(BaseActivity.this,
								VersionService.class);
						startService(intent);
						dialog.dismiss();
					}
				});
		mDialog = builder.show();
		// 启动线程下载安装包
		new Thread() {

			@Override
			public void run() {
				// 加载网络资源(下载app)
				loadFile(url);
			}
		}.start();

	}

	@SuppressWarnings("null")
	public void loadFile(String urlPath) {
		HttpClient client = new DefaultHttpClient(); // 客户端对象
		HttpGet get = new HttpGet(urlPath); // 请求对象
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpResponse resp = client.execute(get); // 执行请求,获取响应
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = resp.getEntity(); // 获取响应正文
				// Content length is -1 when the server does not send it.
				float length = (float) entity.getContentLength();
				is = entity.getContent(); // 获取内容对应的流
				fos = null;
				if (is != null) {
					File file = new File(Environment.getExternalStorageDirectory(),
							getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_line_iv3));
					Log.i("路径：" + file.getAbsolutePath());
					// 向sd卡中存储数据
					fos = new FileOutputStream(file);

					byte[] buf = new byte[1024];
					int ch = -1;
					float count = 0f;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						// 设置进度条
						count += ch;
						// Skips progress when the length is unknown or zero; otherwise, e.g. 2048
						// of 10240 bytes gives 2048 * 100 / 10240 = 20 percent.
						if (length > 0) {
							sendMsg(1, (int) (count * 100 / length));
						}
					}
				}
				// Message 2 tells the handler to dismiss the dialog and open the installer.
				sendMsg(2, 0);
				fos.flush();
				if (fos != null) {
					fos.close();
				}
			} else {
				sendError(String.valueOf(resp.getStatusLine()));
			}
		} catch (Exception e) {
			sendError(String.valueOf(e));
		} finally {
			// Closes both streams quietly; a second close of the output stream has no effect.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 发送消息操作的
	 * 
	 * @param flag
	 *            -1：联网错误，1：下载进度，2：下载完毕
	 */
	private void sendMsg(int flag, int c) {
		// what carries the flag and arg1 the percent; the handler does the UI work on the main
		// thread.
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = c;
		handler.sendMessage(msg);
	}

	private void sendError(String error) {
		// Uses what -1, with the text under the key "error" that case -1 reads back.
		Message msg = new Message();
		msg.what = -1;
		Bundle data = new Bundle();
		data.putString("error", error);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Created with the activity, so it runs on the main thread; worker threads reach the views
	 * only through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Thread currentThread = Thread.currentThread();
			if (currentThread.isInterrupted()) {
			} else {
				switch (msg.what) {
				case -1:
					// 取消dialog
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// 吐司
					Bundle data = msg.getData();
					String error = data.getString("error");
					Toast.makeText(BaseActivity.this, error, Toast.LENGTH_LONG)
							.show();
					break;
				case 1:
					// 更新进度
					int c = msg.arg1;
					// pb and tv come from the layout inflated in Beginning, the only place where
					// downloads that send progress start.
					pb.setProgress(c);
					loading_process = c;
					tv.setText(getString(R.string.load_percent) + loading_process + "%");
					break;
				case 2:
					// 取消dialog
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// Clears the pending-update flag that BaseActivityReceiver sets.
					PublicFunction.setPrefBoolean("has_new_version", false);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// New-task flag for the installer launch; the URI points to the file written
					// by loadFile.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 设置数据和参数
					intent.setDataAndType(
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
									getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_line_iv3))),
							"application/vnd.android.package-archive");
					startActivity(intent);
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Registered with APP_BROADCAST_PERMISSION in onResume. An update offer records
	 * has_new_version and asks the user, and "download now" passes the broadcast's url to
	 * Beginning. A conflict goes straight to logout.
	 */
	private class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("has.new.version.unread".equals(action)) {
				Log.i("base界面接收到版本更新广播");
				PublicFunction.setPrefBoolean("has_new_version", true);
				final String url = intent
						.getStringExtra("url");
				Log.i("url:" + url);
				Dialog dialog = new AlertDialog.Builder(context)
						.setTitle(getString(R.string.updated_content_of_version))
						.setPositiveButton(getString(R.string.download_right_now),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Beginning(url);
									}
								})
						.setNegativeButton(getString(R.string.download_later),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			} else if ("login_is_conflict".equals(action)) {
				logoutForConflict();
			}
		}

	}

	/**
	 * 资源冲突注销
	 */
	private void logoutForConflict() {
		Log.i("资源冲突，准备跳到登录界面！");
		logout();
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		// Request id -1 is passed through, but neither task method reads it.
		MyAsyncTask asyncTask = new MyAsyncTask(this);
		asyncTask.execute(new Integer[] { Integer.valueOf(-1) });
	}

	@Override
	public void doTaskInBackground(Integer requestID) {
		// 退出登录后停止百度推送服务
		PushManager.stopWork(this);
		ServiceManage.stopWork(this); // the chat service: the next login creates it on its new connection
		ConnectManager.logout();
	}

	@Override
	public void doTaskInMainThread(Integer requestID) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reports state "1" to the server on its own thread, since it is network I/O; a
				// failure is only printed and leaves result empty.
				String urlString = ConnectManager.sendMyStateUrl("1");
				String result = "";
				ParseTool parseTool = new ParseTool();
				try {
					InputStream urlData = parseTool.getUrlDataOfGet(urlString,
							false);
					result = parseTool.InputStreamTOString(urlData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("发送注销状态结果:" + result);
			}
		}).start();
		// 重置connection
		ConnectManager.mXMPPConnection = null;
		PublicFunction.setPrefBoolean("is_conflict", false);
	}

	/**
	 * 显示loading对话框
	 * 
	 * @param resid
	 */
	protected void showLoadingDialog(int resid) {
		// Text for resid is set before showing; mLoadingDialog is created in onCreate, so this
		// needs onCreate to have run.
		if (getString(resid) != null) {
			mLoadingDialog.setText(getString(resid));
		}
		mLoadingDialog.show();
	}

	/**
	 * 显示loading对话框
	 * 
	 * @param text
	 */
	protected void showLoadingDialog(String text) {
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	/**
	 * 更新loading对话框显示文字
	 * 
	 * @param text
	 */
	protected void setLoadingText(String text) {
		// Changes the text only while the dialog is visible; otherwise the call does nothing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.setText(text);
		}
	}

	/**
	 * 关闭加载动画
	 */
	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 判断loading对话框是否显示
	 * 
	 * @return
	 */
	protected boolean isLoadingDialogShow() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same as the String version below, but the text comes from a string resource; both show short
	 * at the bottom, 100 pixels up.
	 */
	public void showCustomToast(int id) {
		View toastView = LayoutInflater.from(this).inflate(
				R.layout.common_toast, null);
		HandyTextView toastTextView = (HandyTextView) toastView
				.findViewById(R.id.toast_text);
		toastTextView.setText(getString(id));
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}

	public void showCustomToast(String val) {
		View toastView = LayoutInflater.from(this).inflate(
				R.layout.common_toast, null);
		HandyTextView toastTextView = (HandyTextView) toastView
				.findViewById(R.id.toast_text);
		toastTextView.setText(val);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}
}
