/*
 * Registers a phone user and then logs them in. Tapping the code button checks the phone number
 * and starts a 60-second CodeThread countdown. At the same time, SendMessageThread generates a
 * six-digit code locally, keeps it in mBanCode and sends it by SMS over HTTP GET. On commit,
 * commitVerify checks the fields and compares the typed code with mBanCode, then BackgroudTask
 * posts the registration; on result 1 it calls login, which runs the server login, the chat-server
 * login and the local user-table rewrite on LoginOpenfireThread. The plain threads report only
 * through mHandler message codes, and the handler updates the UI on the main thread, ending with
 * loadVCardsTask and finish on success.
 */
package com.talvifen.owner.ui;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.talvifen.model.User;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.ServiceManage;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.MyRandom;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 注册页面
 */
public class RegisterForYoyeeActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTvTitle;
	private EditText mEtPhone;
	private EditText mEtPwd;
	private EditText mEtConfirmPwd;
	private EditText mEtBanCode;
	private Button mBtnCommit;
	private Button mBtnGetBancode;
	/**
	 * Holds the code generated in sendmsg. Every SMS failure message resets it to "", and
	 * commitVerify rejects any input while it is empty, so a new code must be requested.
	 */
	private String mBanCode;
	private TextView mTvPhone;
	private TextView mTvBancode;
	/**
	 * Used only to log the registration response time in whole seconds.
	 */
	private long mRequestTime;
	
	/**
	 * Countdown thread; every stop checks that it is non-null and alive first.
	 */
	private CodeThread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		
		init();
	}
	
	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.register));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mBtnGetBancode = (Button) findViewById(R.id.valid_number_btn);
		mBtnGetBancode.setOnClickListener(this);
		mEtPhone = (EditText) findViewById(R.id.phone_et);
		mEtPwd = (EditText) findViewById(R.id.register_password_et);
		mEtConfirmPwd = (EditText) findViewById(R.id.confirm_password_et);
		mEtBanCode = (EditText) findViewById(R.id.valid_number_et);
		mBtnCommit = (Button) findViewById(R.id.commit_btn);
		mBtnCommit.setOnClickListener(this);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mTvBancode = (TextView) findViewById(R.id.tv_valid_number);
		// Runs after every layout pass and is never removed, so the code label keeps the phone
		// label's width and the two input rows stay aligned.
		ViewTreeObserver observer = mTvPhone.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				mTvBancode.setWidth(mTvPhone.getWidth());	
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopThread only clears the flag, so the countdown exits after its current one-second
		// sleep without posting further ticks.
		if(mThread != null && mThread.isAlive())
			mThread.stopThread();
	}
	
	@Override
	public void onLeftClicked(View view) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnGetBancode) {
			//获取验证码
			if (!PublicFunction.isMobileNO(mEtPhone.getText().toString())) {
				Toast.makeText(RegisterForYoyeeActivity.this, getString(R.string.please_input_the_right_no), Toast.LENGTH_SHORT).show();
			} else {
				// Stays unclickable until the handler gets -1 (countdown finished) or an SMS error
				// code, so a second tap cannot start another countdown and SMS while one is
				// running.
				mBtnGetBancode.setClickable(false);
				mThread = new CodeThread();
				mThread.start();
				
				// The SMS request runs alongside the countdown; if it fails, the handler stops the
				// countdown early.
				sendSms();
			}
		}else if(v == mBtnCommit) {
			// commitVerify shows its own toast for the first failing check, so a false result
			// needs no handling here.
			if(commitVerify()) {
				BackgroudTask task = new BackgroudTask();
	    		task.execute();
			}
		}
	}
	
	private void sendSms() {
		SendMessageThread t = new SendMessageThread();
		t.start();
	}
	
	class SendMessageThread extends Thread{
		public void run() {
			sendmsg();
		}
	}
	
	/**
	 * SMS error codes 0x119–0x123 must stay distinct from the login codes 0x114–0x118 and the
	 * countdown codes -1 and -222, because all of them share one switch in mHandler.
	 */
	private static final int MSG_USERACCOUNT_OR_PASSWORD_ERROR = 0x119;
	private static final int MSG_USERACCOUNT_LOCKED = 0x120;
	private static final int MSG_NOT_SUFFICIENT_FUNDS = 0x121;
	private static final int MSG_SYSTEM_ERROR = 0x122;
	private static final int MSG_ANOTHER_ERROR = 0x123;
	/**
	 * Runs on SendMessageThread and parses the provider's numeric reply. Result 1 means sent, and
	 * nothing is posted. Any other value becomes a handler message: -2, -3, -8 and -100 have their
	 * own codes, and everything else, including 0 from parse or protocol exceptions and -1 from
	 * IOException, becomes MSG_ANOTHER_ERROR.
	 */
	public void sendmsg() {
		// Set before the request, so the code exists even if sending fails, until the handler
		// clears it.
		mBanCode = MyRandom.runVerifyCode(6);
		String url = "http://sms.ue35.net/sms/interface/sendmess.htm?username=YOUR_SMS_USERNAME&userpwd=YOUR_SMS_PASSWORD&mobiles="
				+ mEtPhone.getText().toString().trim()
				+ "&content=" + getString(R.string.note_head) + mBanCode + "，" + getString(R.string.note_tail) + "&mobilecount=1";
		Log.i("send message mobile:" + mEtPhone.getText().toString().trim());
		ParseTool parser = new ParseTool();
		int result = 0;
		try {
			InputStream inputStream = parser.getUrlDataOfGet(url, false);
			result = parser.getSendMsgResult(inputStream);
			//获取到结果
			Log.i("send message result:" + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = 0;
		} catch (IOException e) {
			e.printStackTrace();
			result = -1;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			result = 0;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = 0;
		}
		if (result != 1) { //隐藏于后台发送消息，提示发送消息失败
			int msgId = MSG_ANOTHER_ERROR;
			if (result == -2) { // 有一个用户帐号或密码错误
				msgId = MSG_USERACCOUNT_OR_PASSWORD_ERROR;
			} else if (result == -3) { // 发送用户账户被lock
				msgId = MSG_USERACCOUNT_LOCKED;
			} else if (result == -8) { // 没有足够的资金
				msgId = MSG_NOT_SUFFICIENT_FUNDS;
			} else if (result == -100) { // 系统错误
				msgId = MSG_SYSTEM_ERROR;
			}
			mHandler.sendEmptyMessage(msgId);
		}
	}
	
	private String mUserAccount;
	private String mPassword;
	private String mOpenfireAccount;
	private String mUserId;
	
	/**
	 * Field text is read here on the UI thread and stored, so LoginOpenfireThread works only with
	 * plain strings.
	 */
	private void login() {
		PublicFunction.closeKeyBoard(this, this);
		mUserAccount = mEtPhone.getText().toString();
		mPassword = mEtPwd.getText().toString();
		LoginOpenfireThread t = new LoginOpenfireThread();
        t.start();
	}
	
	class LoginOpenfireThread extends Thread{
		public void run() {
			LoginOpenfire();
		}
	}
	
	
	/**
	 * Posts account, password and the stored default project id, then parses the reply into
	 * qpiUserList plus a result code. Any exception, including from the chat login or the provider
	 * batch, clears the stored credentials and posts LOGIN_FAILED.
	 */
	public void LoginOpenfire() {
		try {
		String url = "http://owner-service.example/qpi/rest/crmServiceInfo/login";
		Map<String, String> valuePair = new HashMap<String, String>();
		valuePair.put("userAccount", mUserAccount);
		valuePair.put("passWord", mPassword);
		valuePair.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
		Log.i("url:" + url + "?userAccount=" + mUserAccount + "&passWord=***");
		ParseTool parser = new ParseTool();
			InputStream inputStream = parser.getUrlDataOfPost(url, valuePair, -1);
			List<User> qpiUserList = new ArrayList<User>();
			String resultCode = parser.getUserInfo(inputStream, qpiUserList);
			// An empty list is a failure: code "3" means the account is unknown, "4" means a wrong
			// password, and any other code, including "0", gives LOGIN_FAILED.
			if (qpiUserList == null || qpiUserList.size() == 0) {
				if ("0".equals(resultCode)) {// 未认证
					mHandler.sendEmptyMessage(LOGIN_FAILED);
				} else if ("3".equals(resultCode)) {// 帐号不存在
					mHandler.sendEmptyMessage(LOGIN_USER_NOT_FOUND);
				} else if ("4".equals(resultCode)) {// 密码错误
					mHandler.sendEmptyMessage(LOGIN_PASSWORD_ERROR);
				} else {
					mHandler.sendEmptyMessage(LOGIN_FAILED);
				}
			} else {
				if (qpiUserList != null && qpiUserList.size() > 0) {
					User appUser = qpiUserList.get(0);
					mOpenfireAccount = appUser.getOpenfireAccount();
					// Credentials are saved before the chat login and cleared again below if that
					// login returns "authorized_wrong" or "fail".
					PublicFunction.setPrefString("userAccount", appUser.getOpenfireAccount());
					PublicFunction.setPrefString("userPassword", appUser.getPassword());
				}
				ConnectManager.init();
				ServiceManage.startWork(RegisterForYoyeeActivity.this, 1);
				// Logs in with the chat account taken from the server but the password the user
				// typed, not the one returned.
				String loginResult = ConnectManager.doLogin(mOpenfireAccount, mPassword);
				System.out.println("loginResult:" + loginResult);
				if ("authorized_wrong".equals(loginResult)) {
					PublicFunction.setPrefString("userAccount", "");
					PublicFunction.setPrefString("userPassword", "");
					mHandler.sendEmptyMessage(AUTHORIZED_ERROR);
				} else if ("fail".equals(loginResult)) {
					PublicFunction.setPrefString("userAccount", "");
					PublicFunction.setPrefString("userPassword", "");
					mHandler.sendEmptyMessage(LOGIN_FAILED);
				} else {
					PushManager.startWork(RegisterForYoyeeActivity.this, 0, Utils.getMetaValue(RegisterForYoyeeActivity.this, "api_key"));
					// The batch first deletes every row under USER_URI and then inserts one row
					// per returned user, so the table holds only this login's users.
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ops.add(ContentProviderOperation.newDelete(OProvider.USER_URI).build());
					for (User qpiUser : qpiUserList) {
						String recorde_id = qpiUser.getUserAccount();
						// Overwritten on each pass, so the id saved to preferences is the one from
						// the last user in the list.
						mUserId = qpiUser.getUserid();
						ContentValues values = new ContentValues();
						values.put("user_account", recorde_id);
						values.put("user_id", mUserId);
						values.put("openfireAccount",qpiUser.getOpenfireAccount());
						values.put("conPhone", qpiUser.getUserAccount());
						values.put("password", qpiUser.getPassword());
						values.put("current_Integral", qpiUser.getCurrentIntegral());
						values.put("members_Level", qpiUser.getMembersLevel());
						ops.add(ContentProviderOperation.newInsert(OProvider.USER_URI).withValues(values).build());
					}
					// The authority string must match the one the provider is registered under; a
					// failure here is caught below as LOGIN_FAILED.
					getContentResolver().applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", ops);
					PublicFunction.setPrefString("userAccount", mOpenfireAccount);
					PublicFunction.setPrefString("userPassword", mPassword);
					PublicFunction.setPrefString("userId", mUserId);
					mHandler.sendEmptyMessage(LOGIN_SUCCESS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PublicFunction.setPrefString("userAccount", "");
			PublicFunction.setPrefString("userPassword", "");
			mHandler.sendEmptyMessage(LOGIN_FAILED);
		}
	}
	
	/**
	 * 获取vCards
	 */
	private void loadVCards() {
		loadVCardsTask task = new loadVCardsTask();
		task.execute();
	}

	/**
	 * Created in a field initializer on the main thread, so the default constructor binds it to
	 * the main looper and handleMessage can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Countdown ticks (-222) and the countdown end (-1) leave the dialog alone, so the
			// timer cannot close a dialog shown during registration or login.
			if (isLoadingDialogShow() && msg.what != -222 && msg.what != -1) {
				dismissLoadingDialog();
			}
			
			switch (msg.what) {
			case -1:
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				break;
			case -222:
				// CodeThread sets obj to the boxed remaining seconds.
				int time = (Integer) msg.obj;
				mBtnGetBancode.setText("(" + time +")");
				break;
			case LOGIN_SUCCESS:
				// The vCard task keeps running after finish and announces completion by broadcast.
				loadVCards();
				showCustomToast(R.string.login_success);
				setResult(RESULT_OK);
				finish();
				break;
			case LOGIN_FAILED:
				showCustomToast(R.string.login_fail);
				break;
			case AUTHORIZED_ERROR:
				showCustomToast(R.string.le_show_route_refused);
				break;
			case LOGIN_USER_NOT_FOUND:
				showCustomToast(R.string.login_user_not_found);
				break;
			case LOGIN_PASSWORD_ERROR:
				showCustomToast(R.string.login_password_error);
				break;
			// Each SMS error case stops the countdown, restores the button and clears mBanCode, so
			// the old code can no longer pass commitVerify.
			case MSG_USERACCOUNT_OR_PASSWORD_ERROR: // 有一个用户帐号或密码错误
				if (mThread != null && mThread.isAlive())
					mThread.stopThread();
				showCustomToast(getString(R.string.message_useraccount_or_password_error));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			case MSG_USERACCOUNT_LOCKED: // 发送用户当前帐户被锁定
				if (mThread != null && mThread.isAlive())
					mThread.stopThread();
				showCustomToast(getString(R.string.message_useraccount_locked));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			case MSG_NOT_SUFFICIENT_FUNDS: //没有足够的资金
				if (mThread != null && mThread.isAlive())
					mThread.stopThread();
				showCustomToast(getString(R.string.message_not_sufficient_funds));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			case MSG_SYSTEM_ERROR: // 系统错误
				if (mThread != null && mThread.isAlive())
					mThread.stopThread();
				showCustomToast(getString(R.string.message_system_error));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			case MSG_ANOTHER_ERROR: // 其它错误
				if (mThread != null && mThread.isAlive())
					mThread.stopThread();
				showCustomToast(getString(R.string.message_send_fail));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			}
		};
	};
	
	/**
	 * Fetches the chat account's vCard and uses its nickname when it is non-empty, otherwise the
	 * account name. It resolves an avatar path and writes both to the user table, then broadcasts
	 * "load_user_info_done" from the UI thread.
	 */
	private class loadVCardsTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String userName = mOpenfireAccount;
			String avatarLocalPath = "";
			VCard vCard = PublicFunction.getVCard(mOpenfireAccount);
			if (vCard != null && !PublicFunction.isStringNullOrEmpty(vCard.getNickName())) {
				userName = vCard.getNickName();
			}
			avatarLocalPath = PublicFunction.getAvatarPathOfVCard(
					mOpenfireAccount, vCard);
			ContentValues values = new ContentValues();
			values.put("user_nick", userName);
			values.put("head_iamge_local_path", avatarLocalPath);
			// With a null selection, every row under USER_URI is updated; after the login batch,
			// those are only this login's users.
			getContentResolver().update(OProvider.USER_URI, values, null, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent intent = new Intent("load_user_info_done");
			sendBroadcast(intent);
		}

	}
	
 	/**
 	 * Posts the registration and returns the parsed result code: 1 means registered, 2 means the
 	 * number is already registered, and any exception gives 0.
 	 */
 	private class BackgroudTask extends AsyncTask<Void, Void, Integer> {

	    @Override
	    protected Integer doInBackground(Void... params) {
			ParseTool parseTool = new ParseTool();
			int result = 0;
	        try {
	        	String requestUrl = "http://owner-service.example/qpi/rest/crmServiceInfo/register";
				Map<String, String> valuePair = new HashMap<String, String>();
				valuePair.put("userAccount", mEtPhone.getText().toString());
				valuePair.put("passWord", mEtPwd.getText().toString());
				Log.i("url:" + requestUrl + "?userAccount=" + valuePair.get("userAccount") + "&passWord=***");
				mRequestTime = System.currentTimeMillis();
				InputStream inputStream = parseTool.getUrlDataOfPost(requestUrl, valuePair, -1);
				Log.i("response time:" + (System.currentTimeMillis() - mRequestTime) / 1000 + "s");
				result = parseTool.getResult(inputStream);
				//获取到结果
				Log.i("result=" + result);
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
	       
	        return Integer.valueOf(result);
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	showLoadingDialog(getString(R.string.submitting_request));
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	        // On success the loading dialog stays open with new text; the login result message
	        // arriving at mHandler dismisses it.
	        if(result.intValue() == 1) { //注册成功，登录，
	        	setLoadingText(getString(R.string.login_in_progress));
	        	login();
	        } else { //注册失败
	        	if(isLoadingDialogShow())
	        		dismissLoadingDialog();
	        	
	        	String tips = getString(R.string.request_fail);
	        	// Only code 2 has its own message; every other failure shows the generic
	        	// request-failure text.
	        	if(result.intValue() == 2)
	        		tips = getString(R.string.the_number_already_register);
	        	showCustomToast(tips);
	        }
	    }
	}
	
	/**
	 * Checks in order: a valid phone number, a non-empty password, a matching confirmation, and
	 * the typed code exactly equal to a non-empty mBanCode. The first failing check shows a toast
	 * and returns false.
	 */
	private boolean commitVerify() {
		if (!PublicFunction.isMobileNO(mEtPhone.getText().toString())) {
			Toast.makeText(RegisterForYoyeeActivity.this, getString(R.string.please_input_the_right_no), Toast.LENGTH_SHORT).show();
		} else if (PublicFunction.isStringNullOrEmpty(mEtPwd.getText().toString())) {
			Toast.makeText(RegisterForYoyeeActivity.this, getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
		} else if (!mEtPwd.getText().toString().equals(mEtConfirmPwd.getText().toString())) {
			Toast.makeText(RegisterForYoyeeActivity.this, getString(R.string.inconsistent_password), Toast.LENGTH_SHORT).show();
		} else if(PublicFunction.isStringNullOrEmpty(mBanCode) || !mEtBanCode.getText().toString().equals(mBanCode)){
			Toast.makeText(RegisterForYoyeeActivity.this, getString(R.string.incorrect_code_input), Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Counts down from 60 on its own thread. Trace: 60 passes the test and drops to 59, which is
	 * posted at once; each second another value is posted, down to 1. On the next pass time is 1,
	 * so the flag clears, -1 is posted and the loop ends after one more sleep. The button
	 * therefore resets about 59 seconds after the tap.
	 */
	private class CodeThread extends Thread {
		private int time = 60;
		/**
		 * volatile so that a stopThread call from the UI thread is seen by this loop.
		 */
		private volatile boolean flag = true;

		@Override
		public void run() {
			try {
				while (flag) {
					Log.i("runnig:" + time);
					// Post-decrement compares the old value, so the check that reaches 1 ends the
					// countdown instead of posting a "(0)" tick.
					if (time-- <= 1) {
						flag = false;
						mHandler.sendEmptyMessage(-1);
					} else {
						Message msg = new Message();
						msg.what = -222;
						msg.obj = time;
						mHandler.sendMessage(msg);
					}
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private void stopThread() {
			this.flag = false;
		}
	}
	
	/**
	 * Login result codes, handled in the same mHandler switch as the SMS and countdown codes.
	 */
	private static final int LOGIN_SUCCESS = 0x114;
	private static final int LOGIN_FAILED = 0x115;
	private static final int AUTHORIZED_ERROR = 0x116;
	private static final int LOGIN_USER_NOT_FOUND = 0x117;
	private static final int LOGIN_PASSWORD_ERROR = 0x118;
}
