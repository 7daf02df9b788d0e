/*
 * Shows the owner's profile tab: the name, a downsampled circular avatar loaded from a local file
 * path that the user content provider stores, the certified communities, and entries that open
 * other screens. Most of those entries send a signed-out user to login first. refreshData is the
 * hub: onResume, the broadcasts caught by MeReceiver and some activity results all call it, and
 * when an account is stored it starts LoadTask to fetch building entries over HTTP. LoadTask's
 * result fills mRoadAccess on the main thread, which feeds both the address line and
 * registerDoorKeys, which sends the certified houses to the door module. A second receiver exists
 * only if nobody was signed in when the fragment was created; it finishes the host activity on a
 * "not_choose_login" broadcast.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.talvifen.model.RoadAccess;
import com.talvifen.model.User;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.CommunityActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.RoadAccessActivity;
import com.talvifen.owner.ui.SuggestActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.homepage.ShoppingCartActivity;
import com.talvifen.owner.ui.homepage.TeamBuyingCheckTicketsActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.FileTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.velmetec.xjwyowner.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytenix.jade.Api.ISytenixHttpCallBack;
import com.sytenix.jade.Api.SytenixHttpHelper;
import com.sytenix.jade.mykeys.MykeysActivity;
import cellcom.com.cn.sytenix.constant.SpConstant;

public class PropertyMeFrag extends BaseFrag implements View.OnClickListener {

	/**
	 * Intent extra key; the block entry sends it as true to CommunityActivity.
	 */
	public static final String IS_MY_BLOCK = "IS_MY_BLOCK";

	private Activity activity;
	/**
	 * Actions MeReceiver is registered for; init rebuilds it on each onCreateView and onResume
	 * uses it when registering.
	 */
	private IntentFilter mFilter;
	/**
	 * Non-null exactly while registered; onResume, onStop, onDestroy and the signed-out branch of
	 * refreshData all check and clear it, so register and unregister stay paired.
	 */
	private MeReceiver mMeReceiver;

	/**
	 * Profile read from the provider; set to null by a signed-out refresh, and read by LoadTask
	 * and the door module callback.
	 */
	private User mUser;
	private View rootView;
	private LinearLayout mUserInfoLayout, mPhysicalOrderLayout,
			mServiceOrderLayout, mExpressOrderLayout, mFeedbackLayout,
			mAboutLayout, mShoppingCarLayout,mTeambuyLayout,mMyFavorLayout,mMyCouponLayout,myBlock;
	private LinearLayout mOwnerAuthLayout,mySecondHandTrade,myFeedback,llfeedback,mMyKeysLayout;
	private LinearLayout mAddressLayout;
	private TextView mTvUserName,mTvUserAddress,myBlockSecond;
	private ImageView mTvUserImage;
	private IWXAPI mIWXAPI;
	/**
	 * True between onResume and onStop; only then does a signed-out refresh open the login screen.
	 */
	private boolean isCurrentFrag = false;
	/**
	 * Building entries from the last finished LoadTask; cleared on every result and filled only on
	 * success.
	 */
	private List<RoadAccess> mRoadAccess;
	/**
	 * Account captured by the last refreshData; onClick tests this copy, not the preference, to
	 * decide whether login comes first.
	 */
	private String mUserAccount;
	/**
	 * Written by LoadTask on its worker thread and copied into mRoadAccess in onPostExecute on the
	 * main thread.
	 */
	private List<RoadAccess> mRoadAccessTemp;
	/**
	 * Project names of the certified entries, joined into the address line.
	 */
	private List<String> addrs;
	private String addr;
	/**
	 * Registered in onCreate only when no account was stored; unregistered in onDestroy.
	 */
	private MyBroadcastReceiver receiver;
	public final static int REQUESTCODE = 1000;
	public final static int RESULTCODE = 2000;// 返回的结果码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The finish-on-broadcast receiver is set up only for a fragment created while signed out,
		// so signing in later does not add it.
		if(PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("userAccount", ""))){
			IntentFilter filter = new IntentFilter();
			filter.addAction("not_choose_login");
			receiver = new PropertyMeFrag.MyBroadcastReceiver();
			activity.registerReceiver(receiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations; init still runs each time, rebinding
		// listeners and recreating the lists and the filter.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.property_me_layout, null);
		}
		init(rootView);
		// A kept view may still be attached to its previous container, and a View can have only
		// one parent, so it is detached before being returned.
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null) {
			vg.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The messaging API handle is created here rather than in init; only the two WeChat items
		// of the share sheet use it.
		super.onActivityCreated(savedInstanceState);
		// 注册到微信
		mIWXAPI = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WX_APP_ID");
	}

	private void init(View view) {
		mFilter = new IntentFilter();
		mRoadAccess = new ArrayList<RoadAccess>();
		addrs = new ArrayList<String>();
		// These three actions are exactly those MeReceiver checks for, so an action added here
		// also needs handling there.
		mFilter.addAction("load_user_info_done");
		mFilter.addAction("login_is_conflict");
		// 登传登出后刷新页面
		mFilter.addAction("LOGOUT_AND_REFRESH_PERSON_DATA");
		mUserInfoLayout = (LinearLayout) view.findViewById(R.id.my_name_layout);
		mUserInfoLayout.setOnClickListener(this);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("我");
		
		mPhysicalOrderLayout = (LinearLayout) view
				.findViewById(R.id.physical_order_layout);
		mPhysicalOrderLayout.setOnClickListener(this);
		
		mServiceOrderLayout = (LinearLayout) view
				.findViewById(R.id.services_order_layout);
		mServiceOrderLayout.setOnClickListener(this);
		
		mExpressOrderLayout = (LinearLayout) view
				.findViewById(R.id.express_order_layout);
		// Hidden, and it gets no click listener, so its onClick branch does not fire while this
		// stays.
		mExpressOrderLayout.setVisibility(View.GONE);
		
		mMyFavorLayout = (LinearLayout) view.findViewById(R.id.my_favorites_layout);
		mMyFavorLayout.setOnClickListener(this);
		
		mMyCouponLayout = (LinearLayout) view.findViewById(R.id.my_coupon_layout);
		mMyCouponLayout.setOnClickListener(this);
		
		mTeambuyLayout = (LinearLayout) view.findViewById(R.id.group_order_layout);
		mTeambuyLayout.setOnClickListener(this);

		mShoppingCarLayout = (LinearLayout) view
				.findViewById(R.id.shopping_car_layout);
		mShoppingCarLayout.setOnClickListener(this);
		
		mTvUserName = (TextView) view.findViewById(R.id.username);
		mTvUserAddress = (TextView) view.findViewById(R.id.useraddress);
		mTvUserImage = (ImageView) view.findViewById(R.id.user_image_iv);
		mTvUserImage.setOnClickListener(this);
		mFeedbackLayout = (LinearLayout) view.findViewById(R.id.my_report_layout);
		mFeedbackLayout.setOnClickListener(this);
		mAboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);
		mAboutLayout.setOnClickListener(this);
		
		mOwnerAuthLayout = (LinearLayout) view.findViewById(R.id.my_owner_auth_layout);
		mOwnerAuthLayout.setOnClickListener(this);
		
		mySecondHandTrade = (LinearLayout) view.findViewById(R.id.my_secondhang_trade_layout);
		mySecondHandTrade.setOnClickListener(this);
		
		myFeedback = (LinearLayout) view.findViewById(R.id.myfeedback_layout);
		myFeedback.setOnClickListener(this);
		
		llfeedback = (LinearLayout) view.findViewById(R.id.feedback_layout);
		llfeedback.setOnClickListener(this);
		
		myBlock = (LinearLayout) view.findViewById(R.id.my_block_layout);
		myBlock.setOnClickListener(this);
		mMyKeysLayout = (LinearLayout) view.findViewById(R.id.my_keys_layout);
		mMyKeysLayout.setOnClickListener(this);
		mAddressLayout = (LinearLayout) view.findViewById(R.id.address_layout);
		mAddressLayout.setOnClickListener(this);
		
		myBlockSecond = (TextView) view.findViewById(R.id.my_block_second_tv);
		// Project name label from preferences; onActivityResult sets it again after every result.
		myBlockSecond.setText(PublicFunction.getPrefString("default_project_name", ""));
	}

	/**
	 * Rebuilds the header from the stored account: signed out clears it and, if visible, opens
	 * login; signed in reads the user row, shows name and avatar, and starts LoadTask, so every
	 * signed-in call makes a network fetch.
	 */
	private void refreshData() {
		mUserAccount = PublicFunction.getPrefString("userAccount", "");
		if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
			mUser = null;
			mTvUserName.setText(getString(R.string.login_register));
			mTvUserImage.setImageResource(R.drawable.me_icon);
			mTvUserAddress.setText("");
			if(PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("userAccount", ""))) {
				if(isCurrentFrag) {
					// Unregistered before leaving for login so the hidden fragment stops receiving
					// refresh broadcasts; onResume registers it again on return.
					if(mMeReceiver != null) {
						getActivity().unregisterReceiver(mMeReceiver);
						mMeReceiver = null;
					}
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("logined_or_not", false);
					// Request code 0; onActivityResult refreshes on RESULT_OK or -100 whatever the
					// request code.
					startActivityForResult(intent,0);
				}
			}
		} else {
			ContentResolver contentResolver = getActivity().getContentResolver();
			Cursor cursor = contentResolver.query(OProvider.USER_URI, null,
					null, null, null);
			// A null cursor returns early with mUser unchanged, so the header keeps its previous
			// content and no LoadTask starts.
			if (null != cursor) {
				mUser = new User();
				// Reads the first row only, because of moveToFirst then break; an empty cursor
				// skips the loop and leaves a User with no fields set.
				while (cursor.moveToFirst()) {
					mUser.setUserAccount(cursor.getString(cursor
							.getColumnIndex("user_account")));
					mUser.setIconImage(cursor.getString(cursor
							.getColumnIndex("head_iamge_local_path")));
					mUser.setConPhone(cursor.getString(cursor
							.getColumnIndex("conPhone")));
					mUser.setUserName(cursor.getString(cursor
							.getColumnIndex("real_name")));
					break;
				}
				cursor.close();
			} else {
				return;
			}
			// The real name is preferred; the account is shown when the name is null or empty.
			mTvUserName.setText(PublicFunction.isStringNullOrEmpty(mUser.getUserName()) ? mUser.getUserAccount()
					: mUser.getUserName());
			mTvUserName.setTextColor(getResources().getColor(R.color.white));
			Bitmap mBitmap = null;
			if (!PublicFunction.isStringNullOrEmpty(mUser.getIconImage())) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image dimensions into options, without allocating
				// pixels.
				options.inJustDecodeBounds = true;
				FileInputStream boundsIn = null;
				try {
					boundsIn = new FileInputStream(new File(
							mUser.getIconImage()));
					BitmapFactory.decodeStream(boundsIn, null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					FileTool.closeQuietly(boundsIn);
				}
				// Doubles the sample size while both halved dimensions stay at least 70 px.
				// Example: 300x200 gives 150 and 100, so the sample becomes 2; next 75 and 50
				// fails on height, so the image decodes at sample 2, about 150x100.
				int wRatio = 1;
				int hRatio = 1;
				int sampSize = 1;
				while (options.outWidth / wRatio / 2 >= 70
						&& options.outHeight / hRatio / 2 >= 70) {
					wRatio *= 2;
					// The height ratio follows the width ratio, so both sides shrink by the same
					// factor.
					hRatio = wRatio;
					sampSize *= 2;
				}

				// Fresh options so inJustDecodeBounds is false again and the second pass decodes
				// pixels at the chosen sample size.
				options = new BitmapFactory.Options();
				options.inSampleSize = sampSize;
				// A new stream is opened because the bounds pass consumed and closed the first
				// one.
				FileInputStream bitmapIn = null;
				try {
					bitmapIn = new FileInputStream(
							new File(mUser.getIconImage()));
					mBitmap = BitmapFactory.decodeStream(bitmapIn, null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					FileTool.closeQuietly(bitmapIn);
				}
			}
			// A missing path, a missing file or a failed decode all fall back to the default icon.
			if (mBitmap == null) {
				mTvUserImage.setImageResource(R.drawable.me_icon);
			} else {
				mTvUserImage.setImageBitmap(PublicFunction
						.createCircleImage(mBitmap));
			}
			// An AsyncTask instance can be executed only once, so each refresh creates a new one.
			LoadTask loadTask = new LoadTask();
			loadTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers only when not already registered, so repeated resumes do not stack receivers.
		if (mMeReceiver == null) {
			mMeReceiver = new MeReceiver();
			getActivity().registerReceiver(mMeReceiver, mFilter);
		}
		isCurrentFrag = true;
		// isCurrentFrag is set before refreshing so that a signed-out resume opens the login
		// screen.
		refreshData();
	}

	@Override
	public void onStop() {
		super.onStop();
		isCurrentFrag = false;
		if (mMeReceiver != null) {
			getActivity().unregisterReceiver(mMeReceiver);
			mMeReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check makes this a no-op when onStop already unregistered the receiver.
		if (mMeReceiver != null) {
			getActivity().unregisterReceiver(mMeReceiver);
			mMeReceiver = null;
		}
		// Present only when the fragment was created signed out.
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Dispatches by comparing the clicked view with stored widgets; the login checks use
	 * mUserAccount from the last refresh, so a new sign-in counts only after refreshData runs
	 * again.
	 */
	@Override
	public void onClick(View view) {
		if (view == mUserInfoLayout) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				Intent intent = new Intent(getActivity(),
						PersonalDataActivity.class);
				// Request code 1 for the profile screen; onActivityResult handles it the same way
				// as login.
				startActivityForResult(intent,1);
			}
		} else if (view == mPhysicalOrderLayout) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				Intent intent = new Intent(getActivity(), OrderActivity.class);
				startActivity(intent);
			}
		} else if (view == mServiceOrderLayout) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				Intent intent = new Intent(getActivity(),
						ServiceOrderActivity.class);
				startActivity(intent);
			}
		} else if (view == mExpressOrderLayout) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				Intent intent = new Intent(getActivity(),
						ExpressOrderActivity.class);
				startActivity(intent);
			}
		} 
		else if (view == mFeedbackLayout) {
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
		} else if (view == mAboutLayout) {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		} else if (view == mShoppingCarLayout) {
			Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
			startActivity(intent);
		} else if(view == mOwnerAuthLayout){
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				String userId = PublicFunction.getPrefString("userId", "");
				// The stored user id goes into the query; an empty stored id leaves the parameter
				// empty.
				String url = "http://portal.example/qpi/page/ebei/ownerWeixin/center/auth/address.html?source=3&userId="+userId;
				intent.putExtra("extra_prefix", url);
				// Extras carry the page address and a flag marking that it is the certification
				// address page.
				intent.putExtra("isFromOwnerAuthAddress", true);
				startActivity(intent);
			}
		} else if(view == mTvUserImage){
			// There is nothing to show without a user or a stored avatar path.
			if(mUser == null || PublicFunction.isStringNullOrEmpty(mUser.getIconImage())){
				return;
			}
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File(mUser.getIconImage());
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			startActivity(intent);
		} else if(view == mTeambuyLayout){
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				startActivity(new Intent(getActivity(), TeamBuyingCheckTicketsActivity.class));
			}
		} else if(view == mMyFavorLayout){
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				startActivity(new Intent(getActivity(), MyCollectionActivity.class));
			}
		} else if(view == mMyCouponLayout){
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				startActivity(new Intent(getActivity(), MyCouponsActivity.class));
			}
		} else if (view == mySecondHandTrade) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				startActivity(new Intent(getActivity(), MySecondHandActivity.class));
			}					
		}else if(view == myFeedback){
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				Intent intent = new Intent(getActivity(), MyFeedbackActivity.class);
				startActivity(intent);
			}
		} else if(view == llfeedback){
			// Suggestions, like feedback, about and the cart, need no sign-in.
			Intent intent = new Intent(getActivity(), SuggestActivity.class);
			startActivity(intent);
		}else if(view == myBlock){
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,0);
			} else {
				Intent intent = new Intent(getActivity(), CommunityActivity.class);
				intent.putExtra(IS_MY_BLOCK, true);
				startActivity(intent);
			}
		} else if (view == mMyKeysLayout) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
			} else {
				startActivity(new Intent(getActivity(), MykeysActivity.class));
			}
		} else if (view == mAddressLayout) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
			} else {
				startActivity(new Intent(getActivity(), RoadAccessActivity.class));
			}
		}
	}

	/**
	 * 展示分享布局
	 */
	private void showSheetDialog() {
		// Builds a four-item action sheet; each item creates its own share payload only when
		// tapped, and a tap outside or back dismisses the sheet.
		ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// 分享到QQ好友
		dialog.addSheetItem("分享给QQ好友", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The QQ friend share uses a fixed title, text, site name and site link.
						Platform.ShareParams friendShare = new Platform.ShareParams();
						friendShare.setTitle("示例公司"); //分享的标题
						friendShare.setText("示例公司"); //分享的描述
						friendShare.setSite("示例公司"); //分享的发起者
						friendShare.setSiteUrl("www.baidu.com"); //发起者的应用主页链接
						Platform qq = ShareSDK.getPlatform (QQ.NAME);
						qq.share(friendShare);
					}
				});
		// 分享到QQ空间
		dialog.addSheetItem("分享到QQ空间", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Platform.ShareParams friendShare = new Platform.ShareParams();
						friendShare.setTitle("示例公司"); //分享的标题
						// The QZone share also sets a title link, which the friend share does not.
						friendShare.setTitleUrl("www.baidu.com");
						friendShare.setText("示例公司"); //分享的描述
						friendShare.setSite("示例公司"); //分享的发起者
						friendShare.setSiteUrl("www.baidu.com"); //发起者的应用主页链接
						Platform qZone = ShareSDK.getPlatform (QZone.NAME);
						qZone.share(friendShare);
					}
				});
		// 分享到微信好友
		dialog.addSheetItem("分享给微信好友", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Sends a text message to a chat; the scene constant below selects the
						// chat session rather than the timeline.
						WXTextObject textObj = new WXTextObject();
						textObj.text = "一杯测试";
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.description = "img";
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The transaction id is "img" plus the current milliseconds, so it tags
						// each request separately.
						req.transaction = buildTransaction("img");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						mIWXAPI.sendReq(req);
					}
				});
		//分享到微信朋友圈
		dialog.addSheetItem("分享到微信朋友圈", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						WXTextObject textObj = new WXTextObject();
						textObj.text = "一杯测试";
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.description = "img";
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						// Same payload as the friend item; only the scene differs, which sends it
						// to the timeline.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						mIWXAPI.sendReq(req);
					}
				});
		dialog.show();
	}

	/**
	 * A null type gives only the millisecond time; otherwise the type is prefixed, so "img" at
	 * 1234 ms gives "img1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes on RESULT_OK or -100 for any request code; the project label below is updated
		// for every result.
		if(resultCode == -100 || resultCode==Activity.RESULT_OK){
			refreshData();
		}
		myBlockSecond.setText(PublicFunction.getPrefString("default_project_name", ""));
	}

	/**
	 * Registered from onResume to onStop; each action it accepts makes it reread the account and
	 * redraw the header.
	 */
	private class MeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("load_user_info_done".equals(action)
					|| "login_is_conflict".equals(action)
					|| "LOGOUT_AND_REFRESH_PERSON_DATA".equals(action)) {
				refreshData();
			}

		}
	}

	/**
	 * Fetches the user's building entries. It returns 1 when a stream was obtained and parsed, 0
	 * for no user, no stream, a bad URI or an XML parse error, and -1 for an I/O failure. Only 1
	 * changes the screen.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer result;
			String url;
			InputStream is = null;
			ParseTool parseTool = new ParseTool();

			try {
				// A single read of the field, so a sign-out that nulls mUser between the check and
				// the use cannot cause a null dereference.
				User user = mUser;
				if(user==null)
					return result = 0;
				String userId=user.getUserid();
				if(userId==null)
					userId=PublicFunction.getPrefString("userId", "");
				url = "http://portal.example/qpi/rest/crmServiceInfo/getBuildLocation?userId="+userId ;
				Log.i("url:" + url);
				is = parseTool.getUrlDataOfGet(url, false);
				if (is == null) {
					result = 0;
				} else {
					mRoadAccessTemp = parseTool.getBuildingList(is);
					result = 1;
				}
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
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the main thread before the work starts and is dismissed in
			// onPostExecute.
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// Cleared for every result, so a failed fetch leaves the list empty while the address
			// line keeps its old text.
			mRoadAccess.clear();
			if (result.intValue() == 1) {
				if (mRoadAccessTemp != null) {
					mRoadAccess.addAll(mRoadAccessTemp);
				}
				Boolean isAuthType = false;
				addrs.clear();
				// Only certified entries contribute project names.
				for (int ri=0; ri<mRoadAccess.size(); ri++) {
					isAuthType = mRoadAccess.get(ri).isAuthType();
					if(isAuthType) {
						addrs.add(mRoadAccess.get(ri).getProjectName());
					}
				}
				
				// Door keys are registered from the same certified entries before the address line
				// is updated.
				registerDoorKeys();
				if (addrs.size() == 0) {
					mTvUserAddress.setText("");
				} else {
					// Every name, the last included, is followed by the list separator, so names A
					// and B give the prefix, then A, separator, B, separator.
					addr = "认证社区：";
					for (int i = 0; i < addrs.size(); i++) {
						addr = addr + addrs.get(i)+"、";
					}
					mTvUserAddress.setText(addr);
				}
			}
		}
	}
	/** The certified houses give the owner's door keys (the door module keeps them for "my keys"). */
	private void registerDoorKeys() {
		// Each certified entry becomes an object with area from the project name, gate from the
		// cell and room from the address; one certified entry yields a one-element array.
		JsonArray houses = new JsonArray();
		for (RoadAccess r : mRoadAccess) {
			if (r.isAuthType()) {
				JsonObject h = new JsonObject();
				h.addProperty("area", r.getProjectName());
				h.addProperty("gate", r.getCell());
				h.addProperty("room", r.getAddress());
				houses.add(h);
			}
		}
		// No request is made when no entry is certified.
		if (houses.size() > 0) {
			// Sent with the stored user id and the array serialized to JSON text.
			SytenixHttpHelper.registerForJade(getActivity(), PublicFunction.getPrefString("userId", ""), houses.toString(),
					new ISytenixHttpCallBack() {
						public void onStart() {
						}

						public void onSuccess(String msg) {
							if (mUser == null) // logged out before the door module answered
								return;
							SpConstant.setPhone(mUser.getConPhone()); // the door module's booking form is filled with them
							SpConstant.setRealname(mUser.getUserName());
						}

						// Failures are only logged; each later successful LoadTask registers the
						// houses again.
						public void onFailure(String errorMsg) {
							Log.i("jade register: " + errorMsg);
						}
					});
		}
	}

	/**
	 * Finishes the host activity captured in onCreate when a not_choose_login broadcast arrives.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
			
		}
	}
}
