/*
 * Hosts a single home fragment and keeps the app's online state in step with whether it is in the
 * foreground, shared through the "isRunningForeground" and "login_state" preferences. onStop,
 * onBackPressed and screen-off mark the app as backgrounded and send an XMPP unavailable presence,
 * and onResume undoes this when returning. On return it either logs in again, or sends an
 * available presence and waits 3 seconds on the static flags to decide whether to broadcast a
 * reconnect. Two receivers handle screen events and the app's own version-update and
 * login-conflict broadcasts. An update download runs on a worker thread and reports to a
 * main-thread Handler, which finally opens the installer; a conflict runs the logout callbacks of
 * MyAsyncTaskInterface.
 */
package com.talvifen.owner.ui;

import android.annotation.SuppressLint;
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
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.talvifen.application.OApplication;
import com.talvifen.dialog.BaseDialog;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.XMPPHelper;
import com.talvifen.owner.ui.homepage.HomeFragNew;
import com.talvifen.util.Log;
import com.talvifen.util.MyAsyncTask;
import com.talvifen.util.MyAsyncTaskInterface;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.packet.Presence;

public class MainWithoutTabActivity extends FragmentActivity implements MyAsyncTaskInterface {
	private ScreenBroadcastReceiver mScreenReceiver;
	private IntentFilter mFilter;
	private XMPPHelper mXMPPHelper;
	/**
	 * Static, so it is shared with the resume worker thread. That thread sets it true before
	 * sleeping, so only a write of false from elsewhere during the 3-second wait stops the
	 * "to_login_without_receipt" broadcast.
	 */
	private static boolean ifToLogin = true;
	/**
	 * True only while the resume thread waits for a reply to its available presence, and false
	 * again after the wait.
	 */
	private static boolean ifGetReceipt = false; 
	private MainReceiver mReceiver;

	/**
	 * Last download percent shown, 0 to 100, written by the handler's progress case.
	 */
	public static int loading_process;
	private AlertDialog mDialog;
	private ProgressBar pb;
	private TextView tv;
	private HomeFragNew mHomeFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_without_tab_layout);
		initView();
	}
	
	private void initView(){
		mFilter = new IntentFilter();
		// The screen receiver builds its own filter, so adding actions to mFilter after this call
		// does not affect it.
		registerListener();
		mFilter.addAction("has.new.version.unread");
		mFilter.addAction("login_is_conflict");
		mReceiver = new MainReceiver();
		// Registered with the app broadcast permission, so only senders holding it reach
		// MainReceiver; onDestroy unregisters it.
		registerReceiver(mReceiver, mFilter, BaseActivity.APP_BROADCAST_PERMISSION, null);
		mXMPPHelper = XMPPHelper.getInstance();
		mHomeFrag = new HomeFragNew(this, this);
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // replace leaves mHomeFrag as the only fragment in the realtabcontent container.
        ft.replace(R.id.realtabcontent, mHomeFrag).commit();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		String topPackageName = PublicFunction.getPackageName(this);
		String thisPackageName = getPackageName();
		Log.i("thisPackageName:" + thisPackageName);
		// Another package on top means the user has left the app; with either name null nothing is
		// changed.
		if (topPackageName != null && thisPackageName != null) {
			if (!thisPackageName.equals(topPackageName)) {
				// 判断连接是否存在
				if (ConnectManager.getConnection() != null) {
					Log.i("执行显示脱机状态");
					PublicFunction.getPrefString("userAccount", "");
					PublicFunction.setPrefString("login_state", "offline");

					// The presence is sent off the main thread because it is network work.
					Thread disThread = new Thread() {
						@Override
						public void run() {
							// Send our own presence to server, so that others
							// get informed that I am offline now
							Presence presence = new Presence(Presence.Type.unavailable);
							mXMPPHelper.sendPacket(presence);
						}
					};
					Log.i(" BaseActivity disThread.getState():" + disThread.getState());
					if (Thread.State.NEW.equals(disThread.getState())) {
						disThread.start();
					}
				}
				// Lets the next onResume see that the app is returning from the background.
				PublicFunction.setPrefBoolean("isRunningForeground", false);
			}
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		PublicFunction.getPrefBoolean("is_conflict", false);
		// Defaults to true, so with no stored value none of the return-from-background steps below
		// run.
		boolean isRunningForeground = PublicFunction.getPrefBoolean("isRunningForeground", true);
		Log.i("BaseActivity isRunningForeground=" + isRunningForeground);
		if (!isRunningForeground) {
			PushManager.startWork(this, 0, Utils.getMetaValue(this, "api_key"));
		}
		if (ConnectManager.checkLogged()) {
			// When logged in but not authenticated, login is attempted only on a return from the
			// background.
			if (!mXMPPHelper.isAuthenticated()) {
				if (!isRunningForeground) {
					Log.i("没有连接，发出重连广播！");
					mXMPPHelper.login();
				}
			} else {
				Log.i("连接存在！");
				String myLoginState = PublicFunction.getPrefString("login_state", "");
				Log.i("我的登录状态：" + myLoginState);
				if (!isRunningForeground) {
					// Example: the available presence goes out at time t and the thread sleeps
					// until t+3 s. If nothing has set ifToLogin to false by then, it broadcasts a
					// reconnect. Both flags are then reset for the next resume.
					new Thread(new Runnable() {
						@Override
						public void run() {
							setIfToLogin(true);
							setIfGetReceipt(true);

							try {
								Presence presence = new Presence(Presence.Type.available);
								mXMPPHelper.sendPacket(presence);
								Log.i("发送上线通知时间：" + new Date(System.currentTimeMillis()));
								PublicFunction.setPrefString("login_state", "online");

								Thread.sleep(3000);

								Log.i("线程睡眠3秒后：" + new Date(System.currentTimeMillis()));

								if (getIfToLogin()) {
									Log.i("连接了，上线没有收到服务器回执，发出重连广播！");
									Intent intent4 = new Intent("to_login_without_receipt");
									OApplication.context.sendBroadcast(intent4);
								}
								setIfToLogin(true);
								setIfGetReceipt(false);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
		// Set last, so a resume without a preceding stop skips the background branches above.
		PublicFunction.setPrefBoolean("isRunningForeground", true);
	}
	
	public static void setIfToLogin(boolean ifLogin) {
		ifToLogin = ifLogin;
	}

	public static boolean getIfToLogin() {
		return ifToLogin;
	}

	public static void setIfGetReceipt(boolean getReceipt) {
		ifGetReceipt = getReceipt;
	}

	public static boolean getIfGetReceipt() {
		return ifGetReceipt;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Unlike onStop, this marks the app as backgrounded and sends the unavailable presence
		// without checking which package is on top.
		offline();
	}
	
	private void offline() {
		Log.i("to be offline");
		PublicFunction.setPrefBoolean("isRunningForeground", false);
		// 判断连接是否存在
		if (ConnectManager.getConnection() != null) {
			Log.i("main执行显示脱机状态");
			PublicFunction.setPrefString("login_state", "offline");

			Thread disThread = new Thread() {
				@Override
				public void run() {
					// Send our own presence to server, so that
					// others
					// get informed that I am offline now
					Presence presence = new Presence(Presence.Type.unavailable);
					mXMPPHelper.sendPacket(presence);
				}
			};
			Log.i(" MainActivity disThread.getState():" + disThread.getState());
			if (Thread.State.NEW.equals(disThread.getState())) {
				disThread.start();
			}
		}
	}
	private void logoutForConflict() {
		Log.i("资源冲突，准备跳到登录界面！");
		logout();
	}

	/**
	 * Request id -1 is passed on to the callbacks below, which do not read it.
	 */
	public void logout() {
		MyAsyncTask task = new MyAsyncTask(this);
		task.execute(-1);
	}
	
	public void Beginning(final String url) {
		// A null or empty url does nothing; no dialog is shown.
		if (!PublicFunction.isStringNullOrEmpty(url)) {
			LayoutInflater flater = LayoutInflater.from(this);
			LinearLayout ll = (LinearLayout) flater.inflate(R.layout.layout_loadapk, null);
			pb = (ProgressBar) ll.findViewById(R.id.down_pb);
			tv = (TextView) ll.findViewById(R.id.tv);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(ll);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.updating_progress));
			// Dismissing here does not stop the download thread, which keeps running alongside the
			// started VersionService.
			builder.setNegativeButton(getString(R.string.download_in_background), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 暂时转到后台，服务完成任务
					Intent intent = new Intent(MainWithoutTabActivity.this, VersionService.class);
					startService(intent);
					dialog.dismiss();
				}
			});
			mDialog = builder.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					loadFile(url);// 执行下载，并更新进度条
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Runs on a worker thread and reports only through handler messages: 1 with a percent, 2 when
	 * finished, -1 with an error text.
	 */
	public void loadFile(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				// A negative length means the size is unknown, and then no progress messages are
				// sent.
				float length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = null;
				try {
				if (is != null) {
					// apk文件放在SD卡根目录下
					File file = new File(Environment.getExternalStorageDirectory(), getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_line_iv3));
					Log.i("路径：" + file.getAbsolutePath());
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					// 记录下载的进度
					float count = 0;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						if (length > 0) {
							// The float maths keeps count*100 from overflowing int. Example:
							// 512,000 of 2,048,000 bytes gives 25.
							sendMsg(1, (int) (count * 100 / length));
						}
					}
				}
				sendMsg(2, 0);
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				} finally {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (is != null) {
						is.close();
					}
				}
			} else {
				// A non-200 reply becomes an error message carrying the status line as its text.
				Message msg = new Message();
				msg.what = -1;
				Bundle data = new Bundle();
				data.putString("error", String.valueOf(response.getStatusLine()));
				msg.setData(data);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			Bundle data = new Bundle();
			data.putString("error", e.toString());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					break;
				case 1:
					// pb and tv exist only after Beginning has inflated the dialog, which happens
					// before any download starts.
					pb.setProgress(msg.arg1);
					loading_process = msg.arg1;
					tv.setText(getString(R.string.load_percent) + loading_process + "%");
					break;
				case 2:
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// 更新已下载完的状态
					PublicFunction.setPrefBoolean("has_new_version", false);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Opens the same file path that loadFile writes to, with the package-archive
					// type so the installer handles it.
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_line_iv3))), "application/vnd.android.package-archive");
					startActivity(intent);
					break;
				case -1:
					if (mDialog != null) {
						mDialog.dismiss();
					}
					String error = msg.getData().getString("error");
					// Shows the status line or exception text that loadFile put under "error".
					Toast.makeText(MainWithoutTabActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void sendMsg(int flag, int c) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = c;
		handler.sendMessage(msg);
	}
	
	@Override
	public void doTaskInBackground(Integer reqId) {
		// 停止百度推送
		PushManager.stopWork(this);
		ConnectManager.logout();
	}

	@Override
	public void doTaskInMainThread(Integer reqId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 发送注销状态到后台
				String url = ConnectManager.sendMyStateUrl("1");
				ParseTool jsonParseTool = new ParseTool();
				InputStream is = null;
				String value = "";
				try {
					is = jsonParseTool.getUrlDataOfGet(url, false);
					value = jsonParseTool.InputStreamTOString(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("发送注销状态结果:" + value);
			}
		}).start();

		// Clearing the static connection means ConnectManager.getConnection() checks no longer see
		// the old session.
		ConnectManager.mXMPPConnection = null;
		// 重置脏数据
		PublicFunction.setPrefBoolean("is_conflict", false);
		// The conflict dialog has one confirm button, which clears "is_conflict" again when
		// pressed.
		BaseDialog dialog = BaseDialog.getDialog(this, getString(R.string.tips), getString(R.string.login_conflictly), getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 重置没有跳过登录页面的脏数据
				PublicFunction.setPrefBoolean("is_conflict", false);
			}
		});
		dialog.show();
	}
	
	public void unregisterListener() {
		unregisterReceiver(mScreenReceiver);
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				Log.i("监听到开屏！");

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				Log.i("监听到 锁屏！");

				PublicFunction.setPrefBoolean("isRunningForeground", false);

				// The presence is sent only when an authenticated connection exists.
				if ((mXMPPHelper != null) && mXMPPHelper.isAuthenticated()) {
					Presence presence = new Presence(Presence.Type.unavailable);
					mXMPPHelper.sendPacket(presence);
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				Log.i("监听到解锁！");
			}

		}

	}

	private void registerListener() {
		mScreenReceiver = new ScreenBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered without a permission because these actions come from the system.
		registerReceiver(mScreenReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("main onDestroy");
		// Both receivers registered in initView are unregistered here.
		unregisterListener();
		unregisterReceiver(mReceiver);
	}

	private class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("has.new.version.unread".equals(action)) {
				Log.i("base界面接收到版本更新广播");
				
				//更新当前版本的状态
				PublicFunction.setPrefBoolean("has_new_version", true);
				final String url = intent.getStringExtra("url");
				Log.i("url:"+url);
				// 弹出是否下载的提示框
				Dialog dialog = new AlertDialog.Builder(context).setTitle(getString(R.string.updated_content_of_version))
						.setPositiveButton(getString(R.string.download_right_now), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Uses the "url" extra; if it is missing, Beginning does nothing.
								Beginning(url);
							}
						}).setNegativeButton(getString(R.string.download_later), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
				
			} else if ("login_is_conflict".equals(action)) {
				// Any conflict broadcast holding the permission starts the full logout.
				logoutForConflict();
			}

		}
	}
}
