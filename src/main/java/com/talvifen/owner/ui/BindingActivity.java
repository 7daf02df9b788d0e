/*
 * Links an account to an external openid that arrives in the launching intent. The user enters a
 * mobile number and password, and a background thread then posts to a register endpoint, a login
 * endpoint and a bind endpoint in that order, stopping at the first failure. After all three
 * succeed it logs into the XMPP connection, replaces the cached user rows in the content provider
 * and saves the credentials in preferences. The worker thread reports back only through message
 * codes sent to mHandler. On success the handler starts an AsyncTask that stores the vCard
 * nickname and avatar path and then broadcasts "load_user_info_done".
 */
package com.talvifen.owner.ui;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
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
import com.talvifen.dialog.FlippingLoadingDialog;
import com.talvifen.model.User;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.ServiceManage;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.packet.VCard;

public class BindingActivity extends BaseActivity implements View.OnClickListener{  
	private EditText mEtAccount;
	private EditText mEtPassword;
	private TextView mTvLoginName;
	private TextView mTvLoginPassword;
	private Button mBtnLogin;
	private TextView mTvTitle;
	/**
	 * Read from the "extra_prefix" intent extra and sent as "openid" in the bind request; it is
	 * null if the extra is absent.
	 */
	private String mOpenId;
	
	private String mUserAccount;
	private String mPassword;
	private String mUserId;
	private String mOpenfireAccount;
	/**
	 * Message codes the worker thread posts to mHandler; they are only compared inside
	 * handleMessage.
	 */
	private static final int LOGIN_SUCCESS = 276;
	private static final int LOGIN_FAILED = 277;
	private static final int AUTHORIZED_ERROR = 278;
	private static final int LOGIN_USER_NOT_FOUND = 279;
	private static final int LOGIN_PASSWORD_ERROR = 280;
	private static final int ACCOUNT_OR_PASSWORD_IS_NULL = 281;
	private static final int BINDING_FAILED = 288;

	/**
	 * Built on the main thread, so handleMessage runs on the UI thread. Every code, unknown ones
	 * included, dismisses the loading dialog first.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissLoadingDialog();
			switch (msg.what) {
			case LOGIN_SUCCESS://绑定成功
				// Started just before finish(); the task keeps running and uses mOpenfireAccount,
				// which the worker thread set before it posted LOGIN_SUCCESS.
				loadVCards();
				showCustomToast(R.string.login_success);
				setResult(RESULT_OK);
				finish();
				break;
			case LOGIN_FAILED:
				showCustomToast(R.string.login_fail);
				break;
			case AUTHORIZED_ERROR:
				showCustomToast(com.baidu.navisdk.R.id.bnav_rg_rem_dist_icon);
				break;
			case LOGIN_USER_NOT_FOUND:
				showCustomToast(R.string.login_user_not_found);
				break;
			case LOGIN_PASSWORD_ERROR:
				showCustomToast(R.string.login_password_error);
				break;
			case ACCOUNT_OR_PASSWORD_IS_NULL:
				showCustomToast(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest);
				break;
			case BINDING_FAILED:
				showCustomToast(com.baidu.navisdk.R.id.bnav_rg_ll_net_refresh_newbie);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding);
		mOpenId = getIntent().getStringExtra("extra_prefix");
		init();
	}

	private void init() {
		mLoadingDialog = new FlippingLoadingDialog(this, "");
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_btn_net_refresh));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		
		mBtnLogin = (Button) findViewById(R.id.login_btn);
		mBtnLogin.setOnClickListener(this);
		
		mEtAccount = (EditText) findViewById(R.id.userAccount_et);
		mEtPassword = (EditText) findViewById(R.id.password_et);
		
		mTvLoginName = (TextView) findViewById(R.id.tv_login_name);
		mTvLoginPassword = (TextView) findViewById(R.id.tv_login_password);
		
		// Keeps the password label as wide as the account label on every layout pass, so the two
		// input rows line up; the listener is never removed.
		ViewTreeObserver observer=mTvLoginName.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				mTvLoginPassword.setWidth(mTvLoginName.getWidth());
			}
		});
	}

	private void loadVCards() {
		loadVCardsTask task = new loadVCardsTask();
		task.execute();
	}

	private class loadVCardsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Falls back to the XMPP account name when there is no vCard or its nickname is empty.
			String nickname = mOpenfireAccount;
			VCard vcard = PublicFunction.getVCard(mOpenfireAccount);
			if (vcard != null && !PublicFunction.isStringNullOrEmpty(vcard.getNickName())) {
				nickname = vcard.getNickName();
			}
			String path = PublicFunction.getAvatarPathOfVCard(mOpenfireAccount, vcard);
			ContentValues values = new ContentValues();
			values.put("user_nick", nickname);
			values.put("head_iamge_local_path", path);
			// With a null selection this updates every row in the user table, which after a
			// successful login holds only the rows inserted by this login.
			getContentResolver().update(OProvider.USER_URI, values, null, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent intent = new Intent("load_user_info_done");
			// Sent only after the update, so receivers read the new nickname and avatar path.
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onRightClicked(View view) {
		// Registration screen with request code 0; onActivityResult closes this screen when
		// registration returns RESULT_OK.
		Intent intent = new Intent(this, RegisterForYoyeeActivity.class);
		startActivityForResult(intent, 0);
	}
	
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v==mBtnLogin){
			login();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("resultCode:"+ resultCode);
		// requestCode is not checked, so RESULT_OK from any child closes this screen with result
		// code -100.
		if (RESULT_OK == resultCode) {
			setResult(-100);
			finish();
		}
	}
	
	/**
	 * 登录服务器
	 */
	private void login() {
		PublicFunction.closeKeyBoard(this, this);
		// Only the account is validated as a mobile number; an empty password is still sent, and
		// the server can answer "2" for it.
		boolean flag = PublicFunction.isMobileNO(mEtAccount.getText().toString());
		if (!flag) {
			Toast.makeText(this, getString(R.string.please_input_the_right_no), Toast.LENGTH_SHORT).show();
		} else {
			mUserAccount = mEtAccount.getText().toString();
			mPassword = mEtPassword.getText().toString();
			showLoadingDialog(getString(com.baidu.navisdk.R.id.bnav_rg_btn_its_switch));
			// The three network calls and the XMPP login run on this thread, off the UI thread.
			new LoginOpenfireThread().start();
		}
	}
	
	class LoginOpenfireThread extends Thread{
		public void run() {
			LoginOpenfire();
		}
	}
	
	public void LoginOpenfire(){
		ParseTool parser  = new ParseTool();
		try {
			InputStream is;
			
			String coderUrl = "http://owner-portal.example/qpi/rest/crmServiceInfo/register"; 
			Map<String, String> params = new HashMap<String, String>();
			params.put("userAccount", mUserAccount);
			params.put("passWord", mPassword);
			Log.i("registerUrl:" + coderUrl + "?userAccount=" + params.get("userAccount"));
				is = parser.getUrlDataOfPost(coderUrl, params, -1);
				int res = parser.getResult(is);
				if(res == 0){
					mHandler.sendEmptyMessage(BINDING_FAILED);
					return;
				}
				Log.i("register result=" + res);

				String loginBaseUrl = "http://owner-portal.example/qpi/rest/crmServiceInfo/login";
				// The same map is reused, so the login request sends userAccount, passWord and
				// projectId, where projectId defaults to "" when the preference is unset.
				params.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
				Log.i("login url:"+loginBaseUrl+"?userAccount="+mUserAccount);
				is = parser.getUrlDataOfPost(loginBaseUrl, params, -1);
				List<User> qpiUserList = new ArrayList<User>();
				String resultCode = parser.getUserInfo(is, qpiUserList);
				// An empty user list means login failed, and the server code picks the message.
				// For example, "4" shows the password error, "3" user not found, "2" missing
				// account or password, and "0" or anything else a generic failure.
				if(qpiUserList==null||qpiUserList.size()==0){
					if("0".equals(resultCode)){
						mHandler.sendEmptyMessage(LOGIN_FAILED);
					}else if("3".equals(resultCode)){
						mHandler.sendEmptyMessage(LOGIN_USER_NOT_FOUND);
					}else if("4".equals(resultCode)){
						mHandler.sendEmptyMessage(LOGIN_PASSWORD_ERROR);
					}else if("2".equals(resultCode)){
						mHandler.sendEmptyMessage(ACCOUNT_OR_PASSWORD_IS_NULL);
					}else{
						mHandler.sendEmptyMessage(LOGIN_FAILED);
					}
					return;
				}
			String bindUrl = "http://owner-portal.example/qpi/rest/crmServiceInfo/bindUserAccount";
			Log.i("binding url:"+bindUrl);
			
			// A new map, so the bind request carries only the account and the openid, without the
			// password or projectId.
			params = new HashMap<String, String>();
			params.put("userAccount", mUserAccount);
			params.put("openid", mOpenId);
			is = parser.getUrlDataOfPost(bindUrl, params, -1);
			int result = parser.getResult(is);
			Log.i("result:"+result);
			// 0 or 2 mean the bind failed; any other result continues.
			if(result==0||result==2){
				mHandler.sendEmptyMessage(BINDING_FAILED);
				return;
			}
			
			if(qpiUserList!=null&&qpiUserList.size()>0){
				// The first returned user supplies the XMPP account used for the connection login
				// below.
				User user = qpiUserList.get(0);
				mOpenfireAccount = user.getOpenfireAccount();
				PublicFunction.setPrefString("userAccount", user.getOpenfireAccount());
				PublicFunction.setPrefString("userPassword", user.getPassword());
			}
			
			// The connection is initialised and the service started before doLogin, which needs
			// them.
			ConnectManager.init();
			ServiceManage.startWork(this, 1);
			String loginResult = ConnectManager.doLogin(mOpenfireAccount, mPassword);
			System.out.println("loginResult:" + loginResult);
			// Both failure strings clear the saved credentials so they are not reused; any other
			// result string counts as success.
			if ("authorized_wrong".equals(loginResult)) {// 授权信息不对
				PublicFunction.setPrefString("userAccount", "");
				PublicFunction.setPrefString("userPassword", "");
				mHandler.sendEmptyMessage(AUTHORIZED_ERROR);
			} else if ("fail".equals(loginResult)) {// 登录失败
				PublicFunction.setPrefString("userAccount", "");
				PublicFunction.setPrefString("userPassword", "");
				mHandler.sendEmptyMessage(LOGIN_FAILED);
			} else {// 登录成功
				
				PushManager.startWork(this, 0, Utils.getMetaValue(this, "api_key"));
				// One batch deletes all cached users and then inserts each returned user; mUserId
				// ends as the last user's id.
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();				
				ops.add(ContentProviderOperation.newDelete(OProvider.USER_URI).build());
				for(User user:qpiUserList){
					String userAccount = user.getUserAccount();
					mUserId = user.getUserid();
					ContentValues contentValues = new ContentValues();
					contentValues.put("user_account",userAccount);
					contentValues.put("user_id",mUserId);
					contentValues.put("openfireAccount",user.getOpenfireAccount());
					contentValues.put("conPhone",user.getUserAccount());
					contentValues.put("password",user.getPassword());
					contentValues.put("real_name",user.getUserName());
					contentValues.put("gender",user.getGender());
					contentValues.put("property_id",user.getPropertyId());
					contentValues.put("property_name",user.getPropertyName());
					contentValues.put("current_Integral",user.getCurrentIntegral());
					contentValues.put("members_Level",user.getMembersLevel());
					ops.add(ContentProviderOperation.newInsert(OProvider.USER_URI).withValues(contentValues).build());
				}
				ContentResolver resolver = getContentResolver();
				resolver.applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", ops);
				// Overwrites the password saved from the server response with the password the
				// user typed.
				PublicFunction.setPrefString("userAccount", mOpenfireAccount);
				PublicFunction.setPrefString("userPassword", mPassword);
				PublicFunction.setPrefString("userId", mUserId);

				if (ConnectManager.getConnection() != null) {
					PublicFunction.setPrefString("service_name", ConnectManager.getConnection().getServiceName());
				}
				mHandler.sendEmptyMessage(LOGIN_SUCCESS);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			PublicFunction.setPrefString("userAccount", "");
			PublicFunction.setPrefString("userPassword", "");
			mHandler.sendEmptyMessage(LOGIN_FAILED);
		}
	}
	
	@Override
	protected void showLoadingDialog(int resId) {
		// Keeps the dialog's previous text if the resource string is null, then shows it.
		if (getString(resId) != null) {
			mLoadingDialog.setText(getString(resId));
		}
		mLoadingDialog.show();
	}

	@Override
	protected void showLoadingDialog(String text) {
		if(text!=null){
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	@Override
	protected void dismissLoadingDialog() {
		// Dismisses only when showing, so the handler can call this for every message, even if the
		// dialog is already closed.
		if(mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}
	
	
}
