/*
 * Handles the responses the WeChat SDK delivers to this activity after an authorization, share or
 * payment request. A successful authorization hands its one-time code to LoadThread, which runs
 * two steps in the background: it exchanges the code for an access token and openid, then fetches
 * the user info. It then calls LoginWX, which registers the owner with the backend, starts the
 * Openfire chat and push services, and rewrites the local user and shopping-cart tables. The
 * integer LoadThread returns picks the toast and the next screen in onPostExecute, and the
 * activity then finishes. The fields mOpenId, mOpenfireAccount and NetIconStr are filled during
 * that background login and read afterwards by the avatar tasks, so those tasks depend on the
 * login having run first.
 */
package com.velmetec.xjwyowner.wxapi;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.talvifen.model.User;
import com.talvifen.model.goodsBeans;
import com.talvifen.openfire.ConnectManager;
import com.talvifen.openfire.ServiceManage;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.BindingActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.NewBindingActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Result codes returned by LoadThread.doInBackground, LoginWX and LoginOpenfire and matched in
	 * onPostExecute. They only have to be distinct from each other; LOGIN_REJECTED is 0x0002,
	 * which clashes with none of the 0x1xx values.
	 */
	private static final int	LOAD_SUCCESS				= 0x102;
	private static final int	LOAD_FAIL					= 0x103;
	private static final int	NOT_CONNECT_TO_SERVER		= 0x104;
	private static final int	NOT_BINDING_ACCOUNT			= 0x105;
	private static final int	AUTHORIZED_ERROR			= 0x106;
	private static final int	LOGIN_OPENFIRE_FAIL			= 0x107;
	private static final int	LOGIN_SUCCESS				= 0x108;	
	private static final int	LOGIN_FAIL					= 0x109;	
	private static final int	LOGIN_REJECTED				= 0x0002; //被停用

	private static final int	LOGIN_SUCESS_FIRST			= 0x110;
	/**
	 * Request code for the binding screens; onActivityResult turns an OK result carrying this code
	 * into an OK result for this activity's own caller.
	 */
	private static final int	TO_BINDING_REQ				= 0x301;


	/**
	 * Created in onCreate and reused by onNewIntent, which relies on onCreate having set it.
	 */
	private IWXAPI				api;


	/**
	 * Set from the openid in the user-info response and sent to the backend by LoginWX and
	 * LoginOpenfire; null until LoadThread reaches that step.
	 */
	private String mOpenId;
	
	/**
	 * Openfire account of the first user the backend returns; used for the Openfire login and as
	 * the avatar key in the icon and vCard tasks.
	 */
	private String mOpenfireAccount;
	
	/**
	 * Icon URL of the last returned user whose icon is non-empty; loadIconTask downloads it after
	 * a LOGIN_SUCCESS.
	 */
	private String NetIconStr;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		Log.i("WXEntryActivity onCreate");
		// 通过WXAPIFactory.createWXAPI获取IWXAPI api对象
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 将隐式Intent分发给用户程序
		api.handleIntent(getIntent(), this);
		
		// Only reveals the left header layout; tapping it goes to onLeftClicked, which closes the
		// activity.
		init();
	}
	
	private void init() 
	{
		View leftView = findViewById(R.id.leftLayout);
		leftView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onLeftClicked(View view) 
	{
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		Log.i("WXEntryActivity onNewIntent");
		// Replaces the stored intent so that later getIntent calls see the newest one; the api
		// then dispatches it to onResp again.
		setIntent(intent);
		// 将隐式Intent分发给用户程序
		api.handleIntent(intent, this);
	}

	/**
	 * Requests that WeChat starts are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) 
	{
		
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		// The type values follow the SDK command constants the case comments name: 1 is the
		// authorization reply, 2 a message send, and 5 a payment. An errCode of 0 means success.
		Log.i("onPayFinish, errCode = " + resp.errCode + "--resp.getType() = " + resp.getType());
		System.out.println("weixin huidiao le .... ");
		switch (resp.getType()) 
		{
		case 1://登录返回
			if (resp.errCode ==0) 
			{
				//微信登陆成功
		    	  String code = ((SendAuth.Resp) resp).code;
	    		 // The cast is valid because type 1 is the authorization reply. Its code is
	    		 // single-use and goes to LoadThread, which keeps all network work off the main
	    		 // thread.
	    		 LoadThread loadThread = new LoadThread();
	    		 loadThread.execute(code);
			}else{
				// Any non-zero errCode, such as a cancel or a denial, closes this screen without
				// opening another.
				finish();
			}
			break;
		case 2://发送消息返回
			finish();
			break;
		case 5://支付
			// The payment case only logs a success and does not finish the activity; unknown types
			// do nothing at all.
			int code = resp.errCode;
			if (code == 0) //微信支付成功  
			Log.i("微信支付成功");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result with any other request code is ignored, while any non-OK result, whatever
		// its request code, reopens the normal login screen.
		if (resultCode == RESULT_OK) 
		{
			if (requestCode == TO_BINDING_REQ) 
			{
				setResult(RESULT_OK);
				finish();
			} 
		} 
		else 
		{
			Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Shows a loading dialog, performs the OAuth exchange and the backend login in doInBackground,
	 * then dismisses the dialog and routes by the returned code.
	 */
	private class LoadThread extends AsyncTask<String, Void, Integer> 
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showLoadingDialog(WXEntryActivity.this.getString(R.string.login_in_progress));
		}

		@Override
		protected Integer doInBackground(String... params) 
		{
			// Without a parameter the code stays empty and is still sent; the token request then
			// normally fails and the task ends in LOAD_FAIL.
			String code = "";
			if (params != null && params.length > 0) 
			{
				code = params[0];
			}
					
			
			ParseTool parseTool = new ParseTool();
			
			// First OAuth step: exchange the authorization code for an access_token and an openid.
			String access_token_url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
			Log.i("request access_token");
			InputStream inStream = null;
			try
			{
				// A null stream skips every remaining step and falls through to the final
				// LOAD_FAIL.
				inStream = parseTool.getUrlDataOfGet(access_token_url,false);
				if (inStream != null) 
				{
					BufferedReader stdin = new BufferedReader(new InputStreamReader(inStream));
					StringBuffer sb = new StringBuffer();   
				    String line; 
				    
				    while ((line=stdin.readLine()) != null) 
				    {          
				    	 sb.append(line);      
				    }  
				    inStream.close();
				    
				    String josn = sb.toString();
				    Log.i("access_token_url josn received");
				    JSONObject json;
					json = new JSONObject(josn);
					// JSONObject.get throws JSONException when the key is absent. An error reply
					// without access_token therefore ends in the JSONException clause and returns
					// LOAD_FAIL.
					String access_token = (String) json.get("access_token");
					String openid = (String) json.get("openid");
					if (!PublicFunction.isStringNullOrEmpty(access_token) && !PublicFunction.isStringNullOrEmpty(openid)) 
					{
						// Second step: fetch the user info with the token; only its openid is
						// kept.
						String user_info_url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
						Log.i("request user_info");
						// Reassigning inStream lets the finally block close this second stream;
						// the first one was already closed above.
						inStream = parseTool.getUrlDataOfGet(user_info_url,false);
						if (inStream != null) 
						{
							stdin = new BufferedReader(new InputStreamReader(inStream));
							sb = new StringBuffer();   
						    
						    while ((line=stdin.readLine()) != null) 
						    {          
						    	sb.append(line);      
						    }  
						    inStream.close();
						    
						    josn = sb.toString();
						    Log.i("user_info_url josn:" + josn);
						    json = new JSONObject(josn);
						    mOpenId = (String) json.get("openid");
						    if (!PublicFunction.isStringNullOrEmpty(mOpenId)) 
						    {
								// Called on the background thread, so LoginWX's own network calls
								// and provider batch also stay off the UI thread.
								return LoginWX();
							}
						}
					}
				}
			} 
			catch (ClientProtocolException e) 
			{
				// ClientProtocolException is a subclass of IOException, so this clause has to stay
				// above the IOException one. Otherwise it would be reported as
				// NOT_CONNECT_TO_SERVER instead of LOAD_FAIL.
				e.printStackTrace();
				return LOAD_FAIL;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// Only this failure maps to NOT_CONNECT_TO_SERVER, which shows the no-server toast
				// and reopens the login screen.
				return NOT_CONNECT_TO_SERVER;
			} 
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
				return LOAD_FAIL;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				return LOAD_FAIL;
			}
			finally
			{
				// Closes whichever stream was assigned last if an exception stopped the reading
				// part-way.
				if (inStream != null)
				{
					try { inStream.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			// Reached when a stream is null, the token or openid is empty, or the user-info openid
			// is empty.
			return LOAD_FAIL;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			 dismissLoadingDialog();
			 // Each branch overrides this default message and picks the next screen; the toast is
			 // shown once, after the branch.
			 String toastMsg = WXEntryActivity.this.getString(R.string.login_fail);
			 if (result == NOT_CONNECT_TO_SERVER) 
			 {
				 toastMsg = WXEntryActivity.this.getString(R.string.not_connect_to_server);
				 Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
				 startActivity(intent);
				 finish();
			 }
			 else if (result == NOT_BINDING_ACCOUNT) 
			 {
				 toastMsg = WXEntryActivity.this.getString(R.string.not_binding_account);
				 Intent intent = new Intent(WXEntryActivity.this, BindingActivity.class);
				 startActivityForResult(intent,TO_BINDING_REQ);
				 finish();
			 }
			 else if (result == AUTHORIZED_ERROR) 
			 {
				 toastMsg = WXEntryActivity.this.getString(R.string.authorized_error);
				 Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
				 startActivity(intent);
				 finish();
			 }
			 else if (result == LOGIN_OPENFIRE_FAIL) 
			 {
				 toastMsg = WXEntryActivity.this.getString(R.string.login_openfire_fail);
				 Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
				 startActivity(intent);
				 finish();
			 }
			 else if (result == LOGIN_FAIL) 
			 {
				 toastMsg = WXEntryActivity.this.getString(R.string.login_fail);
				 Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
				 startActivity(intent);
				 finish();
			 }
			 else if (result == LOGIN_SUCCESS) 
			 {
				 toastMsg = WXEntryActivity.this.getString(R.string.login_success);
				 // Starts the avatar download before finishing; it uses NetIconStr, which LoginWX
				 // set.
				 loadIconTask task = new loadIconTask();//下载大头像
				 task.execute();
				 String conPhone  = "";
			     // Reads the first row of the user table that LoginWX's batch has just written.
			     // Its conPhone column holds the owner call number, and when that is empty the
			     // binding screen opens.
			     Cursor cursor = getContentResolver().query(OProvider.USER_URI,null,null,null,null);
			     if (cursor != null && cursor.moveToFirst()) 
			     {
			    	 conPhone = cursor.getString(cursor.getColumnIndex("conPhone"));
			     }
			     if (cursor != null) 
			     {
			    	 cursor.close();
			     }
			     if(PublicFunction.isStringNullOrEmpty(conPhone))
			     {
			    	 Intent i = new Intent(WXEntryActivity.this,NewBindingActivity.class);
				     startActivityForResult(i, TO_BINDING_REQ);
			     }
				 finish();
			 }
			 else if (result == LOGIN_SUCESS_FIRST) 
			 {
				 // Backend code "0" means a first login, so the binding screen opens in register
				 // mode.
				 toastMsg = WXEntryActivity.this.getString(R.string.login_success);
				 Intent intent = new Intent(WXEntryActivity.this, NewBindingActivity.class);
					intent.putExtra("isRegister", true);
					startActivityForResult(intent,TO_BINDING_REQ);
					finish();
			 }
			 else if (result == LOGIN_REJECTED)
			 {
				 // Backend code "2", caught by LoginWX before any state is written.
				 toastMsg = "该用户已被禁用";
				 Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
				 startActivity(intent);
				 finish();
			 }else{
				 toastMsg = WXEntryActivity.this.getString(R.string.login_fail);
				 Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
				 startActivity(intent);
				 finish();
			 }
			 showCustomToast(toastMsg);
		}
		
	}
	
	/**
	 * Posts the openid, type "1" and, when one is stored, the default project id to the
	 * registration endpoint. It parses the returned users and the result code, logs in to Openfire
	 * and the push service, then rewrites the local tables. The code maps to a result: "2" gives
	 * LOGIN_REJECTED, "0" LOGIN_SUCESS_FIRST, "1" LOGIN_SUCCESS, and anything else LOGIN_FAIL. Any
	 * exception, including one from a null result code, yields LOGIN_FAIL.
	 */
	private int LoginWX()
	{
		String loginPassworStr = "";
		PublicFunction.getPrefString("default_project_id", "");
		String xiajiawan_growth = "http://owner-service.example/qpi/rest/crmServiceInfo/registerOwnerByOpenid";
		String remoteUrl = xiajiawan_growth;
		Log.i("third login url:" + remoteUrl);
		ParseTool parseTool = new ParseTool();;
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("openid", mOpenId);
		nameValuePair.put("type", "1");
		if(!PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("default_project_id", ""))){
			nameValuePair.put("projectId", PublicFunction.getPrefString("default_project_id", ""));
		}
		int result;
		try 
		{
			InputStream inputStream = parseTool.getUrlDataOfPost(remoteUrl, nameValuePair,-1);
			List<User> userList = new ArrayList<User>();
			String resultCode = parseTool.getwxUserInfo(inputStream, userList);
			if("2".equals(resultCode.toString().trim()))
			{
				//用戶被停用
				return LOGIN_REJECTED;
			}
			android.util.Log.e("resultCode", "qpiUserList="+userList+"qpiUserList.size()="+userList.size());
			// Only the first user supplies the Openfire credentials and the userId preference.
			// With an empty list, mOpenfireAccount keeps its earlier value and the password stays
			// empty.
			if (userList != null && userList.size() > 0) 
			{
				User user = userList.get(0);
				mOpenfireAccount = user.getOpenfireAccount();
				loginPassworStr = user.getPassword();
				PublicFunction.setPrefString("userAccount", user.getOpenfireAccount());
				PublicFunction.setPrefString("userPassword", user.getPassword());
				PublicFunction.setPrefString("userId", user.getUserid());
			}
			
			//openfire登录
			ConnectManager.init();
			// The service is started before the Openfire login, and push registration follows with
			// the api_key from the manifest meta-data.
			ServiceManage.startWork(this, 1);			
			// 登录Openfire
			ConnectManager.doLogin(mOpenfireAccount, loginPassworStr);
			PushManager.startWork(this,
					0,
					Utils.getMetaValue(this, "api_key"));
		
			// The batch deletes every user row, inserts one row per returned user, deletes every
			// cart row, then inserts one row per cart item.
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation cpo = ContentProviderOperation
					.newDelete(OProvider.USER_URI).build();
			operations.add(cpo);
			String userId = "";
			for (User user : userList) 
			{
				String jid = user.getUserAccount();
				// After the loop userId holds the last user's id; it is used for the cart URL and
				// the preferences below, and it stays "" when the list is empty.
				userId = user.getUserid();
				ContentValues cv = new ContentValues();
				cv.put("user_account", jid);
				cv.put("user_id", userId);
				cv.put("openfireAccount", user.getOpenfireAccount());
				cv.put("conPhone", user.getOwnerCall());
				cv.put("userPhone", user.getConPhone());
				cv.put("current_Integral", user.getCurrentIntegral());
				cv.put("members_Level", user.getMembersLevel());
				cv.put("conPhone", user.getOwnerCall());
				cv.put("userPhone", user.getConPhone());
				// A later user with a non-empty icon overwrites an earlier one.
				if(!PublicFunction.isStringNullOrEmpty(user.getIconImage())){
					 NetIconStr = user.getIconImage();
				}
				cv.put("password", user.getPassword());
				cv.put("real_name", user.getUserName());
				cv.put("gender", user.getGender());
				cv.put("property_id", user.getPropertyId());
				cv.put("property_name", user.getPropertyName());
				cpo = ContentProviderOperation.newInsert(OProvider.USER_URI).withValues(cv).build();
				operations.add(cpo);
			}
			//加载用户的购物车-----------------------------
			cpo = ContentProviderOperation.newDelete(OProvider.SHOPPING_CARD_URI).build();
			operations.add(cpo);
			
			String cart_goods_getUrl = "http://owner-service.example/qpi/rest/goodsModuleInfo/getShoppingsDetail?userId="
			+ userId;
			
			InputStream inputStream2 = parseTool.getUrlDataOfGet(cart_goods_getUrl, false);
			List<goodsBeans> goodDetailsBeansList = parseTool.GetShoppingCartList(inputStream2);
			for (goodsBeans Goodsbeans : goodDetailsBeansList) 
			{
				ContentValues cv = new ContentValues();
				// Each cart row takes its user_id from the preference written above from the first
				// user.
				String userid = PublicFunction.getPrefString("userId","");
				cv.put("goods_id", Goodsbeans.getGoodsId());
				cv.put("goods_name", Goodsbeans.getGoodsName());
				cv.put("user_id", userid);
				String price = "";
				// Uses the actual price when it is non-empty, otherwise the list price, otherwise
				// "". For example, an actual price of null with a list price of "12.5" stores
				// "12.5".
				if(Goodsbeans.getGoodsActualPrice() == null || "".equals(Goodsbeans.getGoodsActualPrice()))
				{
					if(Goodsbeans.getGoodsPrice() != null && !"".equals(Goodsbeans.getGoodsPrice()))
					{
						price = Goodsbeans.getGoodsPrice();
					}
				}
				else
				{
					price = Goodsbeans.getGoodsActualPrice();
				}
				cv.put("goods_price", price);
				String[] goodsPicStrArr = null;//用于存储goodsUrl处理后的字符串数组
				String goodsPicUrl = Goodsbeans.getGoodsUrl();//从get到的list中获取到相应的属性
				if(goodsPicUrl == null){//当属性值是null的时候
					goodsPicStrArr = null;//对数组做空处理
				}else{
					goodsPicStrArr = goodsPicUrl.split(",");//将字符串进行切割
				}
				// Keeps only the first comma-separated URL: "a.jpg,b.jpg" becomes "a.jpg", while
				// null or "" become "".
				goodsPicUrl = goodsPicStrArr == null?"":goodsPicStrArr.length > 0?goodsPicStrArr[0]:"";
				cv.put("goods_url", goodsPicUrl);
				cv.put("goods_count", Goodsbeans.getShopGoodsCount());
				cv.put("seller_id", Goodsbeans.getSellerId());
				cv.put("support_coupons", Goodsbeans.getSupportCoupons());
				cv.put("goods_type", Goodsbeans.getModuleType());
				cv.put("seller_name", Goodsbeans.getSellerName());
				cv.put("standard_model", Goodsbeans.getStandardModel());
				cv.put("sg_brand", Goodsbeans.getSgBrand());
				cv.put("delivery_type", Goodsbeans.getDeliveryType());
				cv.put("project_id", Goodsbeans.getProjectId());
				cpo = ContentProviderOperation.newInsert(OProvider.SHOPPING_CARD_URI).withValues(cv).build();
				operations.add(cpo);
			}
						
			ContentResolver cr = getContentResolver();
			// applyBatch hands the whole list to the provider registered under this authority.
			// Each delete comes before the inserts for its table in the list.
			cr.applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", operations);
			
			// Overwrites the preferences set at the top of the method; the userId preference now
			// holds the last user's id.
			PublicFunction.setPrefString("userAccount", mOpenfireAccount);
			PublicFunction.setPrefString("userPassword", loginPassworStr);
			PublicFunction.setPrefString("userId", userId);
			if (ConnectManager.getConnection() != null) 
			{
				PublicFunction.setPrefString("service_name", ConnectManager.getConnection().getServiceName());
			}
			//如果判断状态是0的就跳入用户绑定页面
			if ("0".equals(resultCode)) {
				// Status "0" sends the user to the binding screen in register mode, and "1" to the
				// normal post-login path.
				result = LOGIN_SUCESS_FIRST;
			}else if ("1".equals(resultCode)) {
				result = LOGIN_SUCCESS;
			} else {
				result = LOGIN_FAIL;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Blanks the stored credentials, but a userId preference or table change written
			// before the exception is left in place.
			PublicFunction.setPrefString("userAccount", "");
			PublicFunction.setPrefString("userPassword", "");
			return LOGIN_FAIL;
		}
		return result;
	}
	
	/**
	 * Uses the openid and stored project id in a GET login. An empty user list maps to
	 * NOT_BINDING_ACCOUNT when the code is "2" and to LOGIN_FAIL otherwise. It then follows the
	 * same login and user-table steps as LoginWX, without the cart, and returns LOGIN_SUCCESS
	 * unless an exception occurs.
	 */
	private int LoginOpenfire()
	{
		String loginPassworStr = "";
		String projectId = PublicFunction.getPrefString("default_project_id", "");
		String third_login_url = "http://owner-service.example/qpi/rest/crmServiceInfo/openLogin?"
					+"openid=" + mOpenId + "&projectId="+projectId;
		String remoteUrl = third_login_url;
		Log.i("third login url:" + remoteUrl);
		ParseTool parseTool = new ParseTool();;
		int result;
		try 
		{
			InputStream inputStream = parseTool.getUrlDataOfGet(remoteUrl, false);
			List<User> userList = new ArrayList<User>();
			String resultCode = parseTool.getUserInfo(inputStream, userList);
			if (userList == null || userList.size() == 0) 
			{
				if ("2".equals(resultCode)) 
				{
					return NOT_BINDING_ACCOUNT;
				}
				return LOGIN_FAIL;
			}
			
			if (userList != null && userList.size() > 0) 
			{
				User user = userList.get(0);
				mOpenfireAccount = user.getOpenfireAccount();
				loginPassworStr = user.getPassword();
				PublicFunction.setPrefString("userAccount", user.getOpenfireAccount());
				PublicFunction.setPrefString("userPassword", user.getPassword());
			}
			
			//openfire登录
			ConnectManager.init();
			ServiceManage.startWork(this, 1);			
			// 登录Openfire
			ConnectManager.doLogin(mOpenfireAccount, loginPassworStr);
			PushManager.startWork(this,
					0,
					Utils.getMetaValue(this, "api_key"));		
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation cpo = ContentProviderOperation
					.newDelete(OProvider.USER_URI).build();
			operations.add(cpo);
			String userId = "";
			for (User user : userList) 
			{
				String jid = user.getUserAccount();
				userId = user.getUserid();
				ContentValues cv = new ContentValues();
				cv.put("user_account", jid);
				cv.put("user_id", userId);
				cv.put("openfireAccount", user.getOpenfireAccount());
				// Here conPhone stores the user account, whereas LoginWX stores the owner call
				// number in it.
				cv.put("conPhone", user.getUserAccount());
				cv.put("password", user.getPassword());
				cv.put("real_name", user.getUserName());
				cv.put("gender", user.getGender());
				cv.put("property_id", user.getPropertyId());
				cv.put("property_name", user.getPropertyName());
				cpo = ContentProviderOperation.newInsert(OProvider.USER_URI).withValues(cv).build();
				operations.add(cpo);
			}
			
			ContentResolver cr = getContentResolver();
			cr.applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", operations);
			
			PublicFunction.setPrefString("userAccount", mOpenfireAccount);
			PublicFunction.setPrefString("userPassword", loginPassworStr);
			PublicFunction.setPrefString("userId", userId);
			if (ConnectManager.getConnection() != null) 
			{
				PublicFunction.setPrefString("service_name", ConnectManager.getConnection().getServiceName());
			}
			result = LOGIN_SUCCESS;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			PublicFunction.setPrefString("userAccount", "");
			PublicFunction.setPrefString("userPassword", "");
			return LOGIN_FAIL;
		}
		return result;
	}
	
	private void loadVCards()
	{
		// A new task object is needed per run because an AsyncTask can be executed only once.
		loadVCardsTask loadVCardsTask = new loadVCardsTask();
		loadVCardsTask.execute();
	}
	
	// 加载vCard并保存到数据库
	private class loadVCardsTask extends AsyncTask<String, Void, Void> 
	{
		@Override
		protected Void doInBackground(String... params) 
		{
			// The Openfire account is the fallback nickname when the vCard is missing or has an
			// empty nickname.
			String nickname = mOpenfireAccount;
			VCard vCard = PublicFunction.getVCard(mOpenfireAccount);
			if (vCard != null)// 若无法获取vCard昵称，将使用openfire账号代替
			{
				if (!PublicFunction.isStringNullOrEmpty(vCard.getNickName())) 
				{
					nickname = vCard.getNickName();
				}
			}
			String path = PublicFunction.getAvatarPathOfVCard(mOpenfireAccount, vCard);
			
			ContentValues cv = new ContentValues();
			cv.put("user_nick", nickname);
			cv.put("head_iamge_local_path", path);
			// A null selection updates every row in the user table.
			getContentResolver().update(OProvider.USER_URI, cv, null, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// Sent on the main thread after the update has finished.
			Intent intent = new Intent("load_user_info_done");
			sendBroadcast(intent);
		}
	}
    
	//加载大头像
	private class loadIconTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			// With no icon URL nothing is written, but the broadcast below is still sent.
			if(!PublicFunction.isStringNullOrEmpty(NetIconStr))
			{
				String path = PublicFunction.getAvatarPathOfNetPic(NetIconStr, mOpenfireAccount);
				ContentValues cv = new ContentValues();
				cv.put("head_iamge_local_path", path);
				getContentResolver().update(OProvider.USER_URI, cv, null, null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			Intent intent = new Intent("load_user_info_done");
			sendBroadcast(intent);
		}
	}
}
