/*
 * Signs the owner in with account and password on a worker thread, or hands off to WeChat and
 * checks on return whether a user id was stored. login posts the form and parses the reply into
 * users and a code. It replaces the stored user row, saves account, password and id in
 * preferences, then starts the chat connection and push. Its result code reaches mHandler on the
 * main thread, which closes the dialog and either finishes with result -100 or toasts the reason.
 * A registration that returns RESULT_OK opens house registration before this screen finishes.
 */
package com.talvifen.owner.ui;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.talvifen.model.User;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.ServiceManage;
import com.talvifen.owner.ui.me.AuthOwenerLocationActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录: account and password (crmServiceInfo/login), or WeChat (SendAuth, answered by wxapi.WXEntryActivity);
 * links to register and to forgot password. Result -100 once logged in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Codes passed from login to mHandler; 3 and 4 come from the server codes "3" and "4", and 2
	 * covers every other failure.
	 */
	private static final int LOGIN_SUCCESS = 1, LOGIN_FAILED = 2, LOGIN_USER_NOT_FOUND = 3, LOGIN_PASSWORD_ERROR = 4;
	private static final int REGISTER_REQ = 1;
	private EditText mEtAccount, mEtPwd;
	/**
	 * Set when a WeChat request goes out, so onResume finishes only after a WeChat attempt, not
	 * merely because a user id is already stored.
	 */
	private boolean mWxSent;

	/**
	 * Created on the main thread, so the worker's result code is handled where the dialog and
	 * toasts may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// Any other code keeps the screen open: 3 shows user not found, 4 shows the password
			// error, and 2 shows the general failure.
			if (msg.what == LOGIN_SUCCESS) {
				showCustomToast(R.string.login_success);
				setResult(-100);
				finish();
			} else {
				showCustomToast(msg.what == LOGIN_USER_NOT_FOUND ? R.string.login_user_not_found
						: msg.what == LOGIN_PASSWORD_ERROR ? R.string.login_password_error : R.string.login_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.login);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mEtAccount = (EditText) findViewById(R.id.login_account_et);
		mEtPwd = (EditText) findViewById(R.id.login_password_et);
		for (int id : new int[] { R.id.login_btn, R.id.forget_password_tv, R.id.register_tv, R.id.weixin_login_btn }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed but the password is used as typed, so spaces count as part of a
		// password.
		final String account = mEtAccount.getText().toString().trim(), pwd = mEtPwd.getText().toString();
		switch (v.getId()) {
		case R.id.login_btn:
			if (PublicFunction.isStringNullOrEmpty(account)) {
				showCustomToast(R.string.please_input_the_right_no);
			} else if (PublicFunction.isStringNullOrEmpty(pwd)) {
				showCustomToast(R.string.password_not_null);
			} else {
				PublicFunction.closeKeyBoard(this, this);
				showLoadingDialog(getString(R.string.login_in_progress));
				// Only the int result of the network call crosses back to the main thread, through
				// mHandler.
				new Thread() {
					public void run() {
						mHandler.sendEmptyMessage(login(account, pwd));
					}
				}.start();
			}
			break;
		case R.id.forget_password_tv:
			startActivity(new Intent(this, ForgotPwdActivity.class));
			break;
		case R.id.register_tv:
			startActivityForResult(new Intent(this, RegisterForYoyeeActivity.class), REGISTER_REQ);
			break;
		case R.id.weixin_login_btn:
			// The request only goes out here and its answer arrives in another activity, so this
			// screen learns the outcome in onResume.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "login";
			WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").sendReq(req);
			mWxSent = true;
			break;
		}
	}

	/** Logs in at the back-end, keeps the user, then starts the chat session. */
	private int login(String account, String pwd) {
		try {
			ParseTool parser = new ParseTool();
			String url = "http://owner-service.example/qpi/rest/crmServiceInfo/login";
			Map<String, String> form = new HashMap<String, String>();
			form.put("userAccount", account);
			form.put("passWord", pwd);
			form.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
			List<User> users = new ArrayList<User>();
			// getUserInfo fills users and returns the server's code. An empty list means the login
			// failed, and the code picks the message: "3" is user not found, "4" is a wrong
			// password, anything else is a general failure.
			String code = parser.getUserInfo(parser.getUrlDataOfPost(url, form, -1), users);
			if (users.isEmpty()) {
				return "3".equals(code) ? LOGIN_USER_NOT_FOUND : "4".equals(code) ? LOGIN_PASSWORD_ERROR : LOGIN_FAILED;
			}
			User user = users.get(0);
			// The delete comes before the insert in the batch, so the previous user row is cleared
			// before this login's row is written.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newDelete(OProvider.USER_URI).build());
			ContentValues values = new ContentValues();
			values.put("user_account", user.getUserAccount());
			values.put("user_id", user.getUserid());
			values.put("openfireAccount", user.getOpenfireAccount());
			// The phone field is filled with the account as well.
			values.put("conPhone", user.getUserAccount());
			values.put("password", user.getPassword());
			values.put("real_name", user.getUserName());
			values.put("current_Integral", user.getCurrentIntegral());
			values.put("members_Level", user.getMembersLevel());
			ops.add(ContentProviderOperation.newInsert(OProvider.USER_URI).withValues(values).build());
			getContentResolver().applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", ops);
			// userAccount holds the openfire account, not the typed one. XMPPHelper.login reads
			// these two keys to log in again, and onResume checks userId.
			PublicFunction.setPrefString("userAccount", user.getOpenfireAccount());
			PublicFunction.setPrefString("userPassword", user.getPassword());
			PublicFunction.setPrefString("userId", user.getUserid());
			// The chat login's answer is not checked. Success is returned once the back-end login
			// and the storage steps have gone through without an exception.
			ConnectManager.init();
			ServiceManage.startWork(this, ServiceManage.LOGIN_TYPE_NORMAL);
			ConnectManager.doLogin(user.getOpenfireAccount(), user.getPassword());
			PushManager.startWork(this, 0, Utils.getMetaValue(this, "api_key"));
			return LOGIN_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return LOGIN_FAILED;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from the WeChat sign-in (wxapi.WXEntryActivity, and NewBindingActivity after it) as a logged-in user
		if (mWxSent && !PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("userId", ""))) {
			setResult(-100);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REGISTER_REQ && resultCode == RESULT_OK) {
			// a new owner goes on to register a house (skippable)
			startActivity(new Intent(this, AuthOwenerLocationActivity.class).putExtra("FIRST_REGISTER", true));
			setResult(-100);
			finish();
		}
	}
}
