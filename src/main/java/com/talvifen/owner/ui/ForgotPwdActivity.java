/*
 * Resets a user's password using a phone number and an SMS code. Tapping the get-code button
 * checks the number, starts a 60-second countdown thread that posts ticks to mHandler, and starts
 * a second thread that makes a six-digit code, sends it by HTTP GET and turns any failure status
 * into a handler message; those messages stop the countdown and clear the stored code. Tapping
 * commit checks the phone, the two passwords and the typed code against the stored one. It then
 * POSTs the new password in an AsyncTask, and on success saves it locally and closes the screen.
 * All button and text updates go through mHandler on the main thread.
 */
package com.talvifen.owner.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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

import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.MyRandom;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 忘记密码/修改密码
 */
public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Codes for failed SMS sends; sendmsg maps each status from the SMS request to one of these.
	 */
	private static final int MSG_USERACCOUNT_LOCKED = 288;
	private static final int MSG_NOT_SUFFICIENT_FUNDS = 289;// 余额不足
	private static final int MSG_SYSTEM_ERROR = 290;// 系统错误
	private static final int MSG_ANOTHER_ERROR = 291;// 其他错误
	private static final int MSG_USERACCOUNT_OR_PASSWORD_ERROR = 281;
	private TextView mTvTitle;
	private EditText mEtPhone, mEtPwd, mEtConfirmPwd, mEtBanCode;
	/**
	 * mBanCode holds the code made in sendmsg; commitVerify compares the typed code with it, and
	 * every SMS failure resets it to empty.
	 */
	private String mBanCode, mUserAccount, mOpenfireAccount, mPassword;
	private Button mBtnGetBancode, mBtnCommit;
	private String mUserId;
	private TextView mTvPhone, mTvBancode;

	/**
	 * Countdown tick code; this and -1 (countdown finished) are the only codes that leave an open
	 * loading dialog showing.
	 */
	private static final int MSG_BANCODE_IS_VALID = -222;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ticks and the countdown end arrive every second and are unrelated to a submit, so
			// they must not close its dialog; every other code closes an open dialog.
			if (isLoadingDialogShow() && msg.what != MSG_BANCODE_IS_VALID && msg.what != -1) {
				dismissLoadingDialog();
			}
			switch (msg.what) {
			case -1:
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				break;
			case MSG_BANCODE_IS_VALID:
				// obj carries the remaining seconds as a boxed Integer set by CodeThread.
				int time = (Integer) msg.obj;
				mBtnGetBancode.setText("(" + time + ")");
				break;
			case MSG_USERACCOUNT_OR_PASSWORD_ERROR:
				// Stopping the countdown keeps later ticks from overwriting the reset button text;
				// the loop exits at its next flag check, after the current one-second sleep.
				if (mThread != null && mThread.isAlive()) {
					mThread.stopThread();
				}
				showCustomToast(getString(R.string.message_useraccount_or_password_error));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				// With the code cleared, commitVerify rejects every entry until a new code is
				// sent.
				mBanCode = "";
				break;
			case MSG_USERACCOUNT_LOCKED:
				if (mThread != null && mThread.isAlive()) {
					mThread.stopThread();
				}
				showCustomToast(getString(R.string.message_useraccount_locked));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			case MSG_NOT_SUFFICIENT_FUNDS:
				if (mThread != null && mThread.isAlive()) {
					mThread.stopThread();
				}
				showCustomToast(getString(R.string.message_not_sufficient_funds));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			case MSG_SYSTEM_ERROR:
				if (mThread != null && mThread.isAlive()) {
					mThread.stopThread();
				}
				showCustomToast(getString(R.string.message_system_error));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			case MSG_ANOTHER_ERROR:
				if (mThread != null && mThread.isAlive()) {
					mThread.stopThread();
				}
				showCustomToast(getString(R.string.message_send_fail));
				mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
				mBtnGetBancode.setClickable(true);
				mBanCode = "";
				break;
			}
		}

	};
	private CodeThread mThread;
	private long mRequestTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_pwd);
		init();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.reset_password));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

		mBtnGetBancode = (Button) findViewById(R.id.get_code_btn);
		mBtnGetBancode.setOnClickListener(this);
		mEtPhone = (EditText) findViewById(R.id.phone_num_edit);
		mEtPwd = (EditText) findViewById(R.id.reset_password_et);
		mEtConfirmPwd = (EditText) findViewById(R.id.confirm_password_edit);
		mEtBanCode = (EditText) findViewById(R.id.valid_number_edit);
		mBtnCommit = (Button) findViewById(R.id.commit_bn);
		mBtnCommit.setOnClickListener(this);
		
		mTvPhone = (TextView) findViewById(R.id.phone_tv);
		mTvBancode = (TextView) findViewById(R.id.security_code_tv);
		
		// The listener runs after each layout pass and is never removed, so the code label keeps
		// the phone label's measured width.
		ViewTreeObserver vto = mTvPhone.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mTvBancode.setWidth(mTvPhone.getWidth());
            }
        });
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnGetBancode) {
			String phoneNo = mEtPhone.getText().toString();
			if (!PublicFunction.isMobileNO(phoneNo)) {
				Toast.makeText(this, getString(R.string.please_input_the_right_no), Toast.LENGTH_SHORT).show();
			} else {
				// The button stays unclickable until the handler gets -1 or one of the error
				// codes.
				mBtnGetBancode.setClickable(false);
				// The countdown and the SMS send run on separate threads at the same time; the
				// countdown starts whether or not the send later succeeds.
				mThread = new CodeThread();
				mThread.start();
				sendSms();
			}

		} else if (v == mBtnCommit) {
			// 验证手机号、验证码、密码是否合法
			if (commitVerify()) {
				BackgroundTask task = new BackgroundTask();
				task.execute();
			}
		}

	}

	/**
	 * 验证手机号、验证码、密码是否合法
	 * 
	 * @return
	 */
	private boolean commitVerify() {
		// Checks run in order: phone format, non-empty password, matching confirmation, then the
		// code; the first failure shows a toast and the method returns false.
		boolean pass = false;
		String phoneNo = mEtPhone.getText().toString();
		if (!PublicFunction.isMobileNO(phoneNo)) {
			Toast.makeText(this, getString(R.string.please_input_the_right_no), Toast.LENGTH_SHORT).show();
		} else {
			String password = mEtPwd.getText().toString();
			if (PublicFunction.isStringNullOrEmpty(password)) {
				Toast.makeText(this, getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
			} else {
				String confirmPwd = mEtConfirmPwd.getText().toString();
				if (!password.equals(confirmPwd)) {
					Toast.makeText(this, getString(R.string.inconsistent_password), Toast.LENGTH_SHORT).show();
				} else {
					//验证码是否正确
					if(!PublicFunction.isStringNullOrEmpty(mBanCode) && mEtBanCode.getText().toString().equals(mBanCode)){
						pass = true;
					}else{
						Toast.makeText(this, getString(com.baidu.navisdk.R.id.bnav_rg_ic_satelite_num_text), Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}
		return pass;
	}
	
	private void sendSms() {
		new SendMessageThread().start();
	}

	public void sendmsg() {
		// The code is stored before the request, so it stays valid if sending succeeds and is
		// cleared by the handler if it fails.
		mBanCode = MyRandom.runVerifyCode(6);
		// The target number and the message text are concatenated into the GET query, with the
		// code placed inside the message content.
		String appUrl = "http://sms.ue35.net/sms/interface/sendmess.htm?action=interface"
				+ "&op=sendmess"
				+ "&username=YOUR_SMS_USERNAME"
				+ "&userpwd=YOUR_SMS_PASSWORD"
				+ "&mobiles="
				+ mEtPhone.getText().toString().trim()
				+ "&content="
				+ getString(com.baidu.navisdk.R.id.bnav_rg_remain_time)
				+ mBanCode + "，" + getString(com.baidu.navisdk.R.id.bnav_rg_rem_time_icon) + "&mobilecount=1";
		// Status stays 0 when any listed exception is caught, which maps to MSG_ANOTHER_ERROR.
		int status = 0;

		ParseTool parser = new ParseTool();
		try {
			InputStream is = parser.getUrlDataOfGet(appUrl, false);
			status = parser.getSendMsgResult(is);
		} catch (ClientProtocolException e) {
			status = 0;
			e.printStackTrace();
		} catch (IOException e) {
			status = 0;
			e.printStackTrace();
		} catch (URISyntaxException e) {
			status = 0;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			status = 0;
			e.printStackTrace();
		}
		// Only 1 means sent; for example -8 becomes MSG_NOT_SUFFICIENT_FUNDS, while 0 or any
		// unlisted value such as -5 becomes MSG_ANOTHER_ERROR.
		if (status != 1) {
			int code = MSG_ANOTHER_ERROR;
			if (status == -2) {
				code = MSG_USERACCOUNT_OR_PASSWORD_ERROR;
			} else if (status == -3) {
				code = MSG_USERACCOUNT_LOCKED;
			} else if (status == -8) {
				code = MSG_NOT_SUFFICIENT_FUNDS;
			} else if (status == -100) {
				code = MSG_SYSTEM_ERROR;
			}
			mHandler.sendEmptyMessage(code);
		}
	}

	/**
	 * Runs sendmsg off the main thread because it does blocking network I/O.
	 */
	class SendMessageThread extends Thread {
		public void run() {
			sendmsg();
		}
	}

	private class CodeThread extends Thread {
		/**
		 * Trace: ticks post 59, 58, … 1 once a second; when time reaches 1 the loop sends -1
		 * instead, so the button shows (59) to (1) and resets about 59 seconds after the tap.
		 */
		private int time = 60;// 倒计时间

		/**
		 * volatile so a stopThread call from the main thread is seen by the loop.
		 */
		private volatile boolean flag = true;// 标志线程是否继续运行

		public void run() {
			try {
				while (flag) {
					if (time <= 1) {
						flag = false;
						mHandler.sendEmptyMessage(-1);
					} else {
						Message msg = new Message();
						msg.what = MSG_BANCODE_IS_VALID;
						msg.obj = --time;
						mHandler.sendMessage(msg);
					}
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 停止线程
		 */
		private void stopThread() {
			flag = false;
		}
	}

	/** 登录 */
	private void login() {
		PublicFunction.closeKeyBoard(this, this);// 关闭软键盘
		mUserAccount = mEtPhone.getText().toString();
		mPassword = mEtPwd.getText().toString();
		finish();
	}

	/**
	 * Starts loadVCardsTask, which writes the nickname and avatar path to the user provider and
	 * then broadcasts load_user_info_done.
	 */
	private void loadVCards() {
		loadVCardsTask loadVCardsTask = new loadVCardsTask();
		loadVCardsTask.execute();
	}

	private class loadVCardsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			// Uses the account name as the nickname unless a vCard with a non-empty nickname is
			// found.
			String nickName = mOpenfireAccount;
			VCard vCard = PublicFunction.getVCard(mOpenfireAccount);
			if (vCard != null && !PublicFunction.isStringNullOrEmpty(vCard.getNickName())) {
				nickName = vCard.getNickName();
			}
			String avatarPath = PublicFunction.getAvatarPathOfVCard(mOpenfireAccount, vCard);
			ContentValues contentValues = new ContentValues();
			contentValues.put("user_nick", nickName);
			contentValues.put("head_iamge_local_path", avatarPath);
			getContentResolver().update(OProvider.USER_URI, contentValues, null, null);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Sent from onPostExecute, after the provider update in doInBackground has finished,
			// so receivers read the new values.
			Intent intent = new Intent("load_user_info_done");
			ForgotPwdActivity.this.sendBroadcast(intent);
		}
	}
	/** 后台任务:重置密码 */
	private class BackgroundTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool parsetool = new ParseTool();

			Cursor cursor = getContentResolver().query(OProvider.USER_URI, null, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					cursor.getString(cursor
							.getColumnIndex("user_account"));
				}
				cursor.close();
			}

			// 0 means failure, and it stays 0 when any exception is thrown during the request or
			// parsing.
			int status = 0;
			String appUrl = "http://owner-api.example/qpi/rest/crmServiceInfo/resetPassWord";
			Map<String, String> requestParams = new HashMap<String, String>();
			// The account sent to the server is the phone number as typed.
			requestParams.put("userAccount", "" + mEtPhone.getText().toString());
			requestParams.put("newPassWord", mEtPwd.getText().toString());
			try {
				Log.i("url:" + appUrl + "?userAccount=" + requestParams.get("userAccount"));
				// The start time lets the log report whole seconds of response time; integer
				// division turns 2500 ms into 2s.
				mRequestTime = System.currentTimeMillis();
				InputStream is = parsetool.getUrlDataOfPost(appUrl, requestParams, -1);
				Log.i("response time:" + ((System.currentTimeMillis() - mRequestTime) / 1000) + "s");
				status = parsetool.getResult(is);
				
				// The new password is stored in preferences and in the provider only when the
				// server returns 1, so a failed reset leaves local data unchanged.
				if(status  == 1){
					//把密码保留
					PublicFunction.setPrefString("userPassword", mEtPwd.getText().toString());
					ContentValues cv = new ContentValues();
					cv.put("password", mEtPwd.getText().toString());
					getContentResolver().update(OProvider.USER_URI, cv, null, null);
				}
				
				Log.i("result=" + status);

			} catch (Exception e) {
				e.printStackTrace();
				status = 0;// 请求失败
			}

			return status;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the dialog text changes and login() finishes the activity; any other
			// status closes the dialog and shows a failure toast.
			if (result == 1) {
				setLoadingText(getString(R.string.login_in_progress));
				login();
			} else {
				if (isLoadingDialogShow()) {
					dismissLoadingDialog();
				}
				String tips = getString(R.string.request_fail);
				showCustomToast(tips);
			}

		}
	}
}
