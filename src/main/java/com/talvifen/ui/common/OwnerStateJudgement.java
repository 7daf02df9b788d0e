/*
 * Checks whether the current user has an authenticated default house, then either passes that
 * house to a listener or prompts the user. The constructor starts a background thread that fetches
 * the building list for the stored userId. That thread stores the list in roads and posts message
 * 4 to the handler, which scans the list on the handler's thread. Depending on the scan, the
 * handler shows one of three tip dialogs or calls OnAuthListener.onAuth. The dialog buttons open
 * the matching screen, then finish the activity or only dismiss, according to shouldFinish.
 */
package com.talvifen.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.navisdk.util.common.StringUtils;
import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.InputStream;
import java.util.ArrayList;

public class OwnerStateJudgement {

	private Activity mActivity ;
	/**
	 * When true, either dialog button finishes mActivity; when false, the button only dismisses
	 * the dialog.
	 */
	private boolean shouldFinish;
	private OnAuthListener onAuthListener;
	/**楼栋缓存list*/
	private ArrayList<RoadAccess> roads ;
	private final int CHOOSE_ROADACCESS = 0x102;
	/**
	 * Set by the handler scan to the road that is both authenticated and default; it is only read
	 * after such a road has been found.
	 */
	private RoadAccess roadAccess;
	/**
	 * Holds the most recent dialog. The button listeners dismiss through this field, so it must be
	 * assigned before show is called.
	 */
	private BaseDialog dialog;

	public OwnerStateJudgement(Activity activity, OnAuthListener listener, boolean shouldFinish) {
		mActivity = activity;
		onAuthListener = listener;
		this.shouldFinish = shouldFinish;
		initData();
	}

	/**
	 * Runs the network fetch off the calling thread. If the request or the parse throws, the
	 * exception is only logged and no message is posted, so neither a dialog nor the listener
	 * fires.
	 */
	private void initData() {
		/** 初始化线程 **/
		Thread initRoadsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ParseTool tool = new ParseTool();
				InputStream is = null;
				try {
					String userid = PublicFunction.getPrefString("userId", "");
					final String url = "http://service.example/qpi/rest/crmServiceInfo/getBuildLocation?userId=" + userid ;
					is = tool.getUrlDataOfGet(url, false);
					roads = (ArrayList<RoadAccess>) tool.getBuildingList(is);
					Message msg = new Message();
					msg.obj = roads;
					msg.what = 4;
					// Hands control to the handler's thread, where the handler reads the roads
					// field rather than msg.obj.
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.i("download building list url exception:" + e.getMessage());
					e.printStackTrace();
				}

			}
		});
		initRoadsThread.start();
	}

	/**
	 * n selects the prompt: 1 means no authenticated house, 2 means no house at all, 3 means
	 * authenticated but no default. Any other value gives an empty message whose confirm button
	 * only closes or finishes.
	 */
	private void showDialogMsg(final int n) {
		String remind = "";
		if(n == 1) {
			remind = mActivity.getResources().getString(R.string.property_set_auth_address);
		}else if(n == 2) {
			remind = mActivity.getResources().getString(R.string.set_add_address);
		}else if(n == 3) {
			remind = mActivity.getResources().getString(R.string.no_default_set_auth_address);
		}
		dialog = BaseDialog.getDialog(mActivity, 
				mActivity.getString(R.string.tips),remind ,
				mActivity.getString(R.string.text_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Case 3 opens a web page listing the user's addresses. Cases 1 and 2 open
						// AuthRoadAccessActivity with request code 5, whose result comes back to
						// mActivity's onActivityResult.
						if(n == 3) {
							Intent intent = new Intent(mActivity, WebViewActivity.class);
							String userId = PublicFunction.getPrefString("userId", "");
							String url="http://service.example/qpi/page/ebei/ownerWeixin/center/auth/address.html?source=3&userId=" + userId;
							intent.putExtra("extra_prefix", url);
							intent.putExtra("isFromOwnerAuthAddress", true);
							mActivity.startActivity(intent);
						}else if(n == 2 || n == 1 ){
							//前往添加RoadAccess界面
							Intent intent = new Intent(mActivity ,AuthRoadAccessActivity.class);
							mActivity.startActivityForResult(intent, 5);
						}
						if(shouldFinish) {
							mActivity.finish();
						} else {
							dialog.dismiss();
						}
					}
				},mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(shouldFinish) {
							mActivity.finish();
						} else {
							dialog.dismiss();
						}
					}
				});
		// Touches outside are ignored, so the dialog closes only through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Built as a field initializer with no Looper argument, so it binds to the looper of the
	 * thread that constructs this object, and the dialogs are shown from that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				boolean auth = false;
				boolean defa = false;
				// defa becomes true only just before the break, so after the loop it means some
				// road is both authenticated and default. Example: [authenticated non-default,
				// unauthenticated default] leaves auth true and defa false, which gives prompt 3.
				// A null or empty list gives prompt 2.
				if (roads != null && roads.size() > 0) {
					for (RoadAccess road : roads) {
						if (road.isAuthType() && road.isDefault()) {
							// 认证了，且是默认数据
							roadAccess = road;
							auth = true;
							defa = true;
							break;
						} else if(road.isAuthType() && !road.isDefault()){
							auth = true;
							defa = false;
						} else if(!road.isAuthType() && road.isDefault()){
							defa = false;
						}
					}
					if(!auth) {
						/**未认证*/
						showDialogMsg(1);
					}else if (!defa) {
						/**未设置默认房屋*/
						showDialogMsg(3);
					} else if(onAuthListener != null && StringUtils.isNotEmpty(roadAccess.getUserType())) {
						// The listener is skipped when it is null or when userType is empty;
						// userType is parsed as an int for the last argument.
						onAuthListener.onAuth(roadAccess.getUserId(), roadAccess.getCell(), roadAccess.getGate(), Integer.parseInt(roadAccess.getUserType()));
					}
				} else {
					/**未添加房屋*/
					showDialogMsg(2);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Receives the default authenticated road's userId, cell, gate and numeric userType, in that
	 * order.
	 */
	public interface OnAuthListener {
		void onAuth(String userId,String building,String owner, int guankongxing);
	}
	
}
