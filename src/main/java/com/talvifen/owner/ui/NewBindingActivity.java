/*
 * Binds a phone number to the signed-in account after checking a six-digit code sent by SMS.
 * Tapping the code button checks the number, starts a CodeThread that counts down on the button,
 * and posts the number and a locally generated code to the message endpoint on a pool thread.
 * Login compares the typed code with that stored code, then runs BindUser on a worker thread.
 * Background work reports back only through message codes sent to mHandler, which closes the
 * loading dialog, shows toasts, updates the user content provider and finishes the activity.
 */
package com.talvifen.owner.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.talvifen.dialog.FlippingLoadingDialog;
import com.talvifen.model.User;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.ServiceManage;
import com.talvifen.owner.ui.me.AddAuthRoadAccessActivityH5;
import com.talvifen.provider.OProvider;
import com.talvifen.util.MyRandom;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParserException;

public class NewBindingActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtAccount;
    private EditText mEtBanCode;
    /**
     * Message codes consumed by mHandler. Some values are shared with constants declared further
     * down: 281 and 288 each appear twice. A message sent under either name is handled by the
     * single switch case that carries that number.
     */
    private static final int LOGIN_SUCCESS = 276;
    private static final int LOGIN_FAILED = 277;
    private static final int AUTHORIZED_ERROR = 278;
    private static final int LOGIN_USER_NOT_FOUND = 279;
    private static final int LOGIN_PASSWORD_ERROR = 280;
    private static final int ACCOUNT_OR_PASSWORD_IS_NULL = 281;
    private EditText mEtPhone;
    private TextView mTvTitle;
    private Button mBtnGetBancode;
    private Button mBtnLogin;
    private String mOpenId;
    private TextView mDirect;
    private ImageView mSupport;
    /**
     * Last generated six-digit code. It is written on a worker thread by sendMsgByBackground or
     * sendmsg and read on the UI thread by login, so login fails until a send has run.
     */
    private String mBanCode;
    /**
     * Countdown thread for the code button. It is replaced on each code request, and onDestroy and
     * resetBancodeButton stop only the latest one.
     */
    private CodeThread mThread;
    private String mUserId;
    private String mOpenfireAccount;
    private String mUserAccount;
    private String mPassword;
    /**
     * User id read from preferences once in onCreate and sent by BindUser as the userId parameter;
     * later preference changes are not picked up.
     */
    private String getUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newbinder_layout);
        getUserId = PublicFunction.getPrefString("userId", "");
        // When true, the back, title-left, direct-link and login-success exits open
        // AddAuthRoadAccessActivityH5 with the stored userId and projectType "1" before finishing.
        isRegister = getIntent().getBooleanExtra("isRegister",false);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        mDirect = (TextView) findViewById(R.id.login_direct);
        mDirect.setOnClickListener(this);
        mSupport = (ImageView) findViewById(R.id.support);
        mSupport.setOnClickListener(this);
        mEtPhone = (EditText) findViewById(R.id.userAccount_et);
        mBtnGetBancode = (Button) findViewById(R.id.valid_number_btn);
        mBtnGetBancode.setOnClickListener(this);
        mLoadingDialog = new FlippingLoadingDialog(this, "");
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_btn_net_refresh));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        mBtnLogin = (Button) findViewById(R.id.login_btn);
        mBtnLogin.setOnClickListener(this);
        // The login button starts unclickable with the grey background; only selecting mSupport in
        // onClick enables it.
        mBtnLogin.setClickable(false);
        mBtnLogin.setBackground(getResources().getDrawable(
                R.drawable.gregbutton));
        mSupport.setSelected(false);
        mEtAccount = (EditText) findViewById(R.id.userAccount_et);
        mEtBanCode = (EditText) findViewById(R.id.valid_number_et);
        mTvLoginName = (TextView) findViewById(R.id.tv_login_name);
        mTvLoginPassword = (TextView) findViewById(R.id.tv_login_password);
        ViewTreeObserver observer = mTvLoginName.getViewTreeObserver();
        // Copies the name label's width onto the password label so the two input rows line up. The
        // listener is never removed, so it reruns after every layout pass of the tree.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mTvLoginPassword.setWidth(mTvLoginName.getWidth());

            }
        });
    }

    /**
     * Runs sendmsg on a fresh thread because it performs a blocking HTTP request.
     */
    private void sendSms() {
        new SendMessageThread().start();
    }

    /**
     * Generates the code and posts it with the phone number on a long-lived pool thread. The UI is
     * reached only through mHandler, so failures here never touch views directly.
     */
    private void sendMsgByBackground(final String userPhone) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                String url = "http://owner-api.example/qpi/rest/goodsModuleInfo/saveMessageCartOrder";
                // The code is stored before the request is sent, so a typed code can match even if
                // delivery later fails.
                mBanCode = MyRandom.runVerifyCode(6);
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("mobiles", userPhone);
                paramsMap.put("content", mBanCode);
                paramsMap.put("type", "1");
                ParseTool tool = new ParseTool();
                try {
                    InputStream in = tool.getUrlDataOfPost(url, paramsMap, -1);
                    int result = tool.getResult(in);
                    com.talvifen.util.Log.i("result = " + result);
                    // Only result 0 sends -2. mHandler has no case for -2, so it just dismisses
                    // the dialog. Any other parsed result leaves the countdown running.
                    switch (result) {
                        case 0:
                            mHandler.sendEmptyMessage(-2);
                            break;
                        default:
                            break;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    resetBancodeButton();
                } catch (IOException e) {
                    e.printStackTrace();
                    resetBancodeButton();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    resetBancodeButton();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    resetBancodeButton();
                }
            }
        });
    }

    /**
     * Safe to call from a worker thread because all UI work goes through mHandler. Message -1
     * restores the button text and clickability, and the posted runnable shows the failure toast
     * on the handler's thread.
     */
    private void resetBancodeButton() {
        if (mThread != null) {
            mThread.stopThread();
            mThread.interrupt();
        }
        mHandler.sendEmptyMessage(-1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showCustomToast(R.string.message_send_fail);
            }
        });
    }

    /**
     * Alternative sender that builds a GET query for the SMS gateway, including the message text
     * and the new code, then maps the gateway's numeric reply to a handler message.
     */
    private void sendmsg() {
        mBanCode = MyRandom.runVerifyCode(6);
        String url = "http://sms.ue35.net/sms/interface/sendmess.htm?username=SMS_USERNAME&userpwd=SMS_PASSWORD"
                + "&mobiles="
                + mEtPhone.getText().toString().trim()
                + "&content="
                + getString(com.baidu.navisdk.R.id.bnav_rg_remain_time)
                + mBanCode
                + "，"
                + getString(com.baidu.navisdk.R.id.bnav_rg_rem_time_icon) + "&mobilecount=1";
        // Log only the endpoint; the query carries the account password and the code
        com.talvifen.util.Log.i("send message url:" + url.substring(0, url.indexOf('?')));
        ParseTool parser = new ParseTool();
        int result;
        try {
            // Exception types feed the same mapping below. An IOException becomes -1 and the other
            // types become 0, so neither of them matches a special case and both end up as message
            // 291.
            InputStream inputStream = parser.getUrlDataOfGet(url, false);
            result = parser.getSendMsgResult(inputStream);
            com.talvifen.util.Log.i("send message result:" + result);
        } catch (ClientProtocolException e) {
            result = 0;
            e.printStackTrace();
        } catch (IOException e) {
            result = -1;
            e.printStackTrace();
        } catch (URISyntaxException e) {
            result = 0;
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            result = 0;
            e.printStackTrace();
        }
        // A reply of 1 means sent and posts nothing. Otherwise -2 becomes 281 (shown with the
        // null-account toast), -3 becomes 288, -8 becomes 289 and -100 becomes 290. Any other
        // value stays 291. Codes 289 to 291 have no handler case, so the handler only closes the
        // dialog.
        if (result != 1) {
            int what = 291;
            // Example: a gateway reply of -3 sends 288, which mHandler handles as BINDING_FAILED
            // and shows that case's toast.
            if (result == -2) {
                what = ACCOUNT_OR_PASSWORD_IS_NULL;
            } else if (result == -3) {
                what = MSG_USERACCOUNT_LOCKED;
            } else if (result == -8) {
                what = MSG_NOT_SUFFICIENT_FUNDS;
            } else if (result == -100) {
                what = MSG_SYSTEM_ERROR;
            }
            mHandler.sendEmptyMessage(what);
        }
    }

    class SendMessageThread extends Thread {

        @Override
        public void run() {
            sendmsg();
        }
    }

    /**
     * Despite the name, this thread runs BindUser, which is what login starts.
     */
    class LoginOpenfireThread extends Thread {

        @Override
        public void run() {
            BindUser();
        }
    }

    /**
     * Refreshes the stored nickname and avatar path from the chat server's vCard after a
     * successful login.
     */
    private void loadVCards() {
        loadVCardsTask task = new loadVCardsTask();
        task.execute();
    }

    private class loadVCardsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Falls back to the chat account name when no vCard exists or its nickname is empty.
            String nickname = mOpenfireAccount;
            VCard vcard = PublicFunction.getVCard(mOpenfireAccount);
            if (vcard != null && !PublicFunction.isStringNullOrEmpty(vcard.getNickName())) {
                nickname = vcard.getNickName();
            }
            String path = "";
            path = PublicFunction.getAvatarPathOfVCard(mOpenfireAccount, vcard);
            ContentValues values = new ContentValues();
            values.put("user_nick", nickname);
            values.put("head_iamge_local_path", path);
            // Passes no selection, so the provider applies the nickname and avatar path to every
            // row under USER_URI.
            getContentResolver().update(OProvider.USER_URI, values, null, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread after the update, so receivers of this
            // broadcast can read the new values at once.
            Intent intent = new Intent("load_user_info_done");
            sendBroadcast(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and drops queued handler messages so that late ticks or network
        // results do not touch the views of a finished activity.
        if (mThread != null) {
            mThread.stopThread();
            mThread.interrupt();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens the registration screen with request code 0. A RESULT_OK reply is handled in
     * onActivityResult.
     */
    public void onRightClicked(View view) {
        Intent intent = new Intent(NewBindingActivity.this,
                RegisterForYoyeeActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * When isRegister is set, leaving by the title's left button opens the authorization page
     * first. The activity finishes either way.
     */
    @Override
    public void onLeftClicked(View view) {
        if(isRegister){
            Intent intent = new Intent(NewBindingActivity.this, AddAuthRoadAccessActivityH5.class);
            String userId = PublicFunction.getPrefString("userId", "");
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("projectType", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if(isRegister){
            Intent intent = new Intent(NewBindingActivity.this, AddAuthRoadAccessActivityH5.class);
            String userId = PublicFunction.getPrefString("userId", "");
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("projectType", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Toggles mSupport's selected state. Login is clickable only while it is selected, and the
        // background changes to match.
        if (v == mSupport) {
            if (!mSupport.isSelected()) {
                mSupport.setSelected(true);
                mBtnLogin.setClickable(true);
                mBtnLogin
                        .setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
            } else {
                mBtnLogin.setClickable(false);
                mBtnLogin.setBackground(getResources().getDrawable(
                        R.drawable.gregbutton));
                mSupport.setSelected(false);
            }
        }
        // The direct link leaves the same way as the left button, including the isRegister
        // redirect.
        if (v == mDirect) {
            if(isRegister) {
                Intent intent = new Intent(NewBindingActivity.this, AddAuthRoadAccessActivityH5.class);
                String userId = PublicFunction.getPrefString("userId", "");
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("projectType", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
            finish();
        }
        if (v == mBtnLogin) {
            login();
        }
        // The phone number is checked before any thread starts, so an invalid number does not
        // disable the button or start a countdown.
        if (v == mBtnGetBancode) {
            if (!PublicFunction.isMobileNO(mEtPhone.getText()
                    .toString())) {
                Toast.makeText(this,
                        getString(R.string.please_input_the_right_no),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The button is disabled before the countdown and send begin. Only message -1, from
            // the countdown's end or resetBancodeButton, makes it clickable again.
            mBtnGetBancode.setClickable(false);
            mThread = new CodeThread();
            mThread.start();
            sendMsgByBackground(mEtPhone.getText().toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.talvifen.util.Log.i("resultCode:" + resultCode);
        // Any request returning RESULT_OK, such as a completed registration, makes this screen
        // report -100 to its caller and close.
        if (Activity.RESULT_OK == resultCode) {
            setResult(-100);
            finish();
        }
    }

    /**
     * Hides the keyboard, then checks the phone format. A code must already be generated and must
     * equal the typed text exactly (no trimming) before the loading dialog appears and BindUser
     * starts on a new thread.
     */
    private void login() {
        PublicFunction.closeKeyBoard(this, this);
        if (!PublicFunction.isMobileNO(mEtAccount.getText().toString())) {
            Toast.makeText(NewBindingActivity.this,
                    getString(R.string.please_input_the_right_no),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!PublicFunction.isStringNullOrEmpty(mBanCode)
                    && mEtBanCode.getText().toString().equals(mBanCode)) {
                // The account is captured on the UI thread because BindUser reads mUserAccount
                // from its worker thread.
                mUserAccount = mEtAccount.getText().toString();
                showLoadingDialog(getString(com.baidu.navisdk.R.id.bnav_rg_btn_its_switch));
                new LoginOpenfireThread().start();
            } else {
                Toast.makeText(this,
                        getString(com.baidu.navisdk.R.id.bnav_rg_ic_satelite_num_text),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on a worker thread. It posts the typed phone number and the stored user id to the
     * binding endpoint and reports the result only through mHandler.
     */
    public void BindUser() {
        ParseTool parser = new ParseTool();
        String url = "http://owner-api.example/qpi/rest/crmServiceInfo/bindingPhoneAndWeixin";
        com.talvifen.util.Log.i("binding url:" + url);
        int result = 0;
        Map<String, String> valuePair = new HashMap<String, String>();
        valuePair.put("telNum", mUserAccount);
        valuePair.put("userId", getUserId);
        InputStream inputStream = null;
        try {
            inputStream = parser.getUrlDataOfPost(url, valuePair, -1);
            result = parser.getResult(inputStream);
            com.talvifen.util.Log.i("result:" + result);
            Log.e("result:", result + "");
            // Result 0 sends 288, which the handler treats as BINDING_FAILED. Result 2 means the
            // number is already bound. Every other value, including unexpected ones, counts as
            // success.
            if (result == 0) {
                mHandler.sendEmptyMessage(MSG_USERACCOUNT_LOCKED);
            } else if(result == 2){
                mHandler.sendEmptyMessage(BINDING_FAILED_ALEADY_EXISTS);
            }else {
                mHandler.sendEmptyMessage(BINDING_SUCCESS);
                // finish() is called here on the worker thread right after queuing
                // BINDING_SUCCESS. The handler still runs that case, which writes conPhone and
                // calls finish() again.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(LOGIN_FAILED);
        }
    }

    /**
     * Full register, login and bind sequence against the server. On success it signs in to the
     * chat server, starts push, replaces the local user table and stores credentials. Every
     * outcome is reported through mHandler.
     */
    public void LoginOpenfire() {
        ParseTool parser = new ParseTool();
        InputStream inputStream = null;
        try {
            String registerUrl = "http://owner-api.example/qpi/rest/crmServiceInfo/register";
            Map<String, String> valuePair2 = new HashMap<String, String>();
            valuePair2.put("userAccount", mUserAccount);
            valuePair2.put("passWord", mPassword);
            com.talvifen.util.Log.i("registerUrl:" + registerUrl + "?userAccount="
                    + valuePair2.get("userAccount"));
            InputStream inputStream2 = parser.getUrlDataOfPost(registerUrl,
                    valuePair2, -1);
            int res = parser.getResult(inputStream2);
            // A registration result of 0 stops the sequence with BINDING_FAILED; any other result
            // goes on to login.
            if (res == 0) {
                mHandler.sendEmptyMessage(BINDING_FAILED);
            } else {
                com.talvifen.util.Log.i("register result=" + res);
                String url = "http://owner-api.example/qpi/rest/crmServiceInfo/login";
                // The login request reuses the registration parameter map with the default project
                // id added, so it sends userAccount, passWord and projectId.
                valuePair2.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
                com.talvifen.util.Log.i("login url:" + url + "?userAccount=" + mUserAccount);
                inputStream = parser.getUrlDataOfPost(url, valuePair2, -1);
                List<User> qpiUserList = new ArrayList<User>();
                String resultCode = parser.getUserInfo(inputStream,
                        qpiUserList);
                // A non-empty user list means login succeeded. Otherwise the resultCode string
                // chooses the error message in the else branch below.
                if (qpiUserList != null && qpiUserList.size() != 0) {
                    String url1 = "http://owner-api.example/qpi/rest/crmServiceInfo/bindUserAccount";
                    com.talvifen.util.Log.i("binding url:" + url1);
                    Map<String, String> valuePair = new HashMap<String, String>();
                    valuePair.put("userAccount", mUserAccount);
                    inputStream = parser.getUrlDataOfPost(url1, valuePair, -1);
                    valuePair.put("openid", mOpenId);
                    int result = parser.getResult(inputStream);
                    com.talvifen.util.Log.i("result:" + result);
                    // Bind results 0 and 2 both abort with BINDING_FAILED before anything is
                    // stored or any chat login is tried.
                    if (result == 0 || result == 2) {
                        mHandler.sendEmptyMessage(BINDING_FAILED);
                        return;
                    }
                    // Only the first returned user's chat account and password are saved at this
                    // point. Both are cleared again if the chat login below fails.
                    if (qpiUserList != null && qpiUserList.size() > 0) {
                        User user = qpiUserList.get(0);
                        mOpenfireAccount = user.getOpenfireAccount();
                        PublicFunction.setPrefString("userAccount",
                                user.getOpenfireAccount());
                        PublicFunction.setPrefString(
                                "userPassword", user.getPassword());
                    }
                    // The connection is initialized and the service started before doLogin, which
                    // uses the chat account taken from the first user.
                    ConnectManager.init();
                    ServiceManage.startWork(this, 1);
                    String logResult = "";
                    logResult = ConnectManager.doLogin(mOpenfireAccount,
                            mPassword);
                    System.out.println("loginResult:" + logResult);
                    // Both "authorized_wrong" and "fail" wipe the saved credentials so that no
                    // half-finished login stays stored. Any other string counts as success.
                    if ("authorized_wrong"
                            .equals(logResult)) {
                        PublicFunction.setPrefString(
                                "userAccount", "");
                        PublicFunction.setPrefString(
                                "userPassword",
                                "");
                        mHandler.sendEmptyMessage(AUTHORIZED_ERROR);
                    } else if ("fail".equals(logResult)) {
                        PublicFunction.setPrefString(
                                "userAccount", "");
                        PublicFunction.setPrefString(
                                "userPassword",
                                "");
                        mHandler.sendEmptyMessage(LOGIN_FAILED);
                    } else {
                        PushManager.startWork(
                                this,
                                0,
                                Utils.getMetaValue(NewBindingActivity.this,
                                        "api_key"));
                        // The batch first deletes all user rows and then inserts one row per
                        // returned user, so the table ends up holding exactly the server's list.
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        ops.add(ContentProviderOperation
                                .newDelete(OProvider.USER_URI).build());
                        for (User user : qpiUserList) {
                            String userAccount = user.getUserAccount();
                            // mUserId is overwritten on each pass, so the id saved to preferences
                            // below is that of the last user in the list.
                            mUserId = user.getUserid();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("user_account",
                                    userAccount);
                            contentValues.put("user_id", mUserId);
                            contentValues.put("openfireAccount",
                                    user.getOpenfireAccount());
                            contentValues.put("conPhone", user.getUserAccount());
                            contentValues.put("password",
                                    user.getPassword());
                            contentValues.put("real_name",
                                    user.getUserName());
                            contentValues.put("gender",
                                    Integer.valueOf(user.getGender()));
                            contentValues.put("property_id",
                                    user.getPropertyId());
                            contentValues.put("property_name",
                                    user.getPropertyName());
                            contentValues.put("current_Integral",
                                    user.getCurrentIntegral());
                            contentValues.put("members_Level",
                                    user.getMembersLevel());

                            ops.add(ContentProviderOperation.newInsert(
                                            OProvider.USER_URI).withValues(contentValues)
                                    .build());
                        }
                        ContentResolver contentResolver = getContentResolver();
                        // applyBatch can throw RemoteException or OperationApplicationException.
                        // Both reach the outer catch, which clears credentials and reports
                        // LOGIN_FAILED.
                        contentResolver.applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", ops);

                        PublicFunction.setPrefString(
                                "userAccount", mOpenfireAccount);
                        PublicFunction.setPrefString(
                                "userPassword", mPassword);
                        PublicFunction.setPrefString("userId",
                                mUserId);
                        // service_name is stored only when a connection object exists; otherwise
                        // the previous value is kept.
                        if (ConnectManager.getConnection() != null) {
                            PublicFunction.setPrefString(
                                    "service_name",
                                    ConnectManager.getConnection().getServiceName());
                        }

                        mHandler.sendEmptyMessage(LOGIN_SUCCESS);

                    }

                } else {
                    // Example: resultCode "3" shows the user-not-found toast and "4" the
                    // wrong-password toast. "0" and any unlisted code, including null, show the
                    // generic login failure.
                    if ("0".equals(resultCode)) {
                        mHandler.sendEmptyMessage(LOGIN_FAILED);
                    } else if ("3"
                            .equals(resultCode)) {
                        mHandler.sendEmptyMessage(LOGIN_USER_NOT_FOUND);
                    } else if ("4"
                            .equals(resultCode)) {
                        mHandler.sendEmptyMessage(LOGIN_PASSWORD_ERROR);
                    } else if ("2"
                            .equals(resultCode)) {
                        mHandler.sendEmptyMessage(ACCOUNT_OR_PASSWORD_IS_NULL);
                    } else {
                        mHandler.sendEmptyMessage(LOGIN_FAILED);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            PublicFunction
                    .setPrefString("userAccount", "");
            PublicFunction.setPrefString("userPassword",
                    "");
            mHandler.sendEmptyMessage(LOGIN_FAILED);
        }
    }

    /**
     * BINDING_FAILED and MSG_USERACCOUNT_LOCKED share 288, so the handler's BINDING_FAILED case
     * also covers results sent as MSG_USERACCOUNT_LOCKED. 289 to 291 have no handler case.
     */
    private static final int BINDING_FAILED = 288;
    private static final int MSG_USERACCOUNT_OR_PASSWORD_ERROR = 281;
    private static final int MSG_USERACCOUNT_LOCKED = 288;
    private static final int MSG_NOT_SUFFICIENT_FUNDS = 289;
    private static final int MSG_SYSTEM_ERROR = 290;
    private static final int MSG_ANOTHER_ERROR = 291;
    private static final int BINDING_SUCCESS = 544;
    private static final int BINDING_FAILED_ALEADY_EXISTS = 545;
    private boolean isRegister = false;
    private TextView mTvLoginName;
    private TextView mTvLoginPassword;

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread and
     * may touch views even when messages come from worker threads.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including countdown ticks and -1, closes the loading dialog first. A
            // tick arriving during a login therefore hides the dialog early.
            dismissLoadingDialog();
            switch (msg.what) {
                case LOGIN_FAILED:
                    showCustomToast(R.string.login_fail);
                    break;
                case LOGIN_SUCCESS:
                    loadVCards();
                    showCustomToast(R.string.login_success);
                    // -1 equals Activity.RESULT_OK, which tells the caller that login succeeded.
                    setResult(-1);
                    if(isRegister){
                        Intent intent = new Intent(NewBindingActivity.this, AddAuthRoadAccessActivityH5.class);
                        String userId = PublicFunction.getPrefString("userId", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        bundle.putString("projectType", "1");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case LOGIN_USER_NOT_FOUND:
                    showCustomToast(R.string.login_user_not_found);
                    break;
                case LOGIN_PASSWORD_ERROR:
                    showCustomToast(R.string.login_password_error);
                    break;
                case AUTHORIZED_ERROR:
                    showCustomToast(com.baidu.navisdk.R.id.bnav_rg_rem_dist_icon);
                    break;
                case ACCOUNT_OR_PASSWORD_IS_NULL:
                    showCustomToast(com.baidu.navisdk.R.id.bnav_rg_back_anim_dest);
                    break;
                case BINDING_FAILED_ALEADY_EXISTS:
                    showCustomToast(com.baidu.navisdk.R.id.bnav_rg_iv_netrefresh_newbie_close);
                    break;
                case BINDING_FAILED:
                    showCustomToast(com.baidu.navisdk.R.id.bnav_rg_ll_net_refresh_newbie);
                    break;
                case BINDING_SUCCESS:
                    showCustomToast(com.baidu.navisdk.R.id.navi_dialog_root);
                    // Updates conPhone with no selection, so every user row gets the newly bound
                    // number. Failures are only logged and the activity still closes.
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("conPhone", mUserAccount);
                    ops.add(ContentProviderOperation.newUpdate(
                            OProvider.USER_URI).withValues(contentValues)
                            .build());
                    ContentResolver contentResolver = getContentResolver();
                    try {
                        contentResolver.applyBatch("com.velmetec.xjwyowner.provider.ownerprovider",
                                ops);
                    } catch (RemoteException e) {
                        Log.e("插入数据失败","异常");
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        Log.e("插入数据失败","异常");
                    }
                    finish();

                    break;
                case -1:
                    mBtnGetBancode.setText(getString(R.string.user_register_valid_number_get));
                    mBtnGetBancode.setClickable(true);
                    break;
                // Countdown tick: msg.obj holds the seconds left, boxed as an Integer by
                // CodeThread.
                case -222:
                    int second = (Integer) msg.obj;
                    mBtnGetBancode.setText("(" + second + ")");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Sends one tick a second to mHandler. With time starting at 60, the ticks show 59 down to 1;
     * on the next pass time is 1, so it sends -1 to restore the button and ends after one more
     * sleep.
     */
    private class CodeThread extends Thread {

        private int time = 60;

        private boolean flag = true;

        @Override
        public void run() {
            try {
                while (flag) {
                    com.talvifen.util.Log.i("runnig:" + time);
                    // Example: at time 2 it sends 1 and leaves time at 1, so the following pass
                    // takes this branch.
                    if (time <= 1) {
                        flag = false;
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        Message message = new Message();
                        message.what = -222;
                        message.obj = --time;
                        mHandler.sendMessage(message);
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only clears the loop flag. A thread that is sleeping still finishes its current second
         * unless it is also interrupted, as its callers do.
         */
        private void stopThread() {
            flag = false;
        }
    }

    @Override
    protected void showLoadingDialog(int resId) {
        // The text is replaced only for a non-null string, so otherwise the dialog keeps its
        // previous message.
        if (getString(resId) != null) {
            mLoadingDialog.setText(getString(resId));
        }
        mLoadingDialog.show();
    }

    @Override
    protected void showLoadingDialog(String text) {
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void dismissLoadingDialog() {
        // Dismisses only when showing, so the handler can call this on every message without
        // error.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

}
