/*
 * Runs a visitor pass screen. The owner enters a visitor name, picks a number of uses, valid days
 * and a visit reason from action sheets, and submits them to a REST service; the pass it creates
 * is then fetched and shown with its picture, and that picture can be shared. Each resume starts a
 * background thread that downloads the owner's building addresses, and the handler either picks an
 * authenticated default address into roadAccess or prompts the user to choose one. Network work
 * runs in AsyncTasks or a plain Thread. Results reach the UI through one Handler keyed by msg.what
 * 1 to 4, and the flag field tells the shared sheet listener which list a tapped index belongs to.
 */
package com.talvifen.owner.ui.property;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.RoadAccess;
import com.talvifen.model.VisitPassInfor;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 访客通行证
 * 
 */
public class VisitorTrafficActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Prefix for every request URL and also for the relative picture path that the pass details
	 * return.
	 */
	private static final String BASE_URL = "http://api.example/qpi/";
	private TextView days, matter, number, title, userName, userPhone,
	valibTime, visitAddr, visitReason, visitName, wUseNumber;
	private EditText visitorName;
	private LinearLayout daysLayout, matterLayout, numberLayout, createdInfor;
	private RelativeLayout kindlyRemind;
	/**
	 * Request code used when no default authenticated address exists; a RESULT_OK reply sets
	 * roadAccess and isResultBack.
	 */
	private final int CHOOSE_ROADACCESS = 258;
	/**
	 * dayList holds "1" to "3" and numberList holds "1" to "5", shareList holds the three share
	 * labels, and matterList holds the reasons downloaded from the server.
	 */
	private ArrayList<String> dayList = null, numberList = null,
			matterList = null, shareList = null;
	private Button createButton, shareButton;
	/**
	 * Building the pass is for: it must be non-null before submitting, its building id is sent as
	 * houseInfoId, and its address is shown on the created pass.
	 */
	private RoadAccess roadAccess;
	/**
	 * Replaced by the downloaded list on every onResume; handler case 4 reads this field.
	 */
	private ArrayList<RoadAccess> roads = null;
	/**
	 * onActivityResult accepts a RESULT_OK with this code and sets roadAccess, but unlike
	 * CHOOSE_ROADACCESS it leaves isResultBack unchanged.
	 */
	private static final int REQUEST_INVEST_BEGIN_TAG = 2016;
	/**
	 * Which sheet is open: 1 uses, 2 days, 3 reason, 4 share; it must be set before showDialog
	 * because all sheets share one listener.
	 */
	private int flag = 0;
	/**
	 * Last prompt built by showDialogMsg; onResume and handler case 4 dismiss it.
	 */
	private BaseDialog dialog;
	private TextView iVisit;
	/**
	 * Set after returning from the address chooser, so the next download dismisses the open prompt
	 * instead of showing prompt 3 again.
	 */
	private boolean isResultBack = false;
	private String uname;
	private String telphone;
	private IWXAPI mIWXAPI;
	private ImageView visitQrcode;
	/**
	 * Full URL of the pass picture, set only when the pass details carry a path; QQ and
	 * short-message sharing refuse to run while it is empty.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the WeChat branch of the share listener uses this API object.
		mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		setContentView(R.layout.visitor_traffic_layout);
		// init must run first because it creates the lists that initData fills.
		init();
		initData();
	}

	private void init() {
		title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getResources().getString(R.string.visitor_pass_title));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		visitorName = (EditText) findViewById(R.id.visitor_name);
		numberLayout = (LinearLayout) findViewById(R.id.select_number_layout);
		daysLayout = (LinearLayout) findViewById(R.id.valid_days_layout);
		matterLayout = (LinearLayout) findViewById(R.id.visit_matter_layout);
		number = (TextView) findViewById(R.id.number_text);
		days = (TextView) findViewById(R.id.valid_days);
		matter = (TextView) findViewById(R.id.visit_matter);
		createButton = (Button) findViewById(R.id.pass_create_button);
		shareButton = (Button) findViewById(R.id.share_button);
		numberLayout.setOnClickListener(this);
		daysLayout.setOnClickListener(this);
		matterLayout.setOnClickListener(this);
		createButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		dayList = new ArrayList<String>();
		numberList = new ArrayList<String>();
		shareList = new ArrayList<String>();
		roads = new ArrayList<RoadAccess>();
		valibTime = (TextView) findViewById(R.id.valib_time);
		visitQrcode = (ImageView) findViewById(R.id.visit_qrcode);
		iVisit = (TextView) findViewById(R.id.i_will_visit);
		createdInfor = (LinearLayout) findViewById(R.id.created_infor);
		visitAddr = (TextView) findViewById(R.id.visit_addr);
		userName = (TextView) findViewById(R.id.user_name);
		userPhone = (TextView) findViewById(R.id.user_phone_text);
		visitReason = (TextView) findViewById(R.id.visit_reason);
		visitName = (TextView) findViewById(R.id.visit_name);
		wUseNumber = (TextView) findViewById(R.id.will_use_number);
		kindlyRemind = (RelativeLayout) findViewById(R.id.kindly_remind);
		// Rounded corners of radius 20, memory and disk caching, and exact scaling; null
		// placeholders leave the view blank while the image loads or after it fails.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null)
		.showImageOnFail(null)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
	}

	private void initData() {
		// Valid-day choices 1 to 3 and use counts 1 to 5, stored as strings because the sheet and
		// the text views take text.
		for (int i = 1; i <= 3; i++) {
			dayList.add(i + "");
		}
		for (int i = 1; i <= 5; i++) {
			numberList.add(i + "");
		}
		shareList.add(getResources().getString(R.string.share_qq));
		shareList.add(getResources().getString(R.string.share_wx));
		shareList.add(getResources().getString(R.string.share_other));

		// Only the first row of the user provider is read; uname is shown on the pass and telphone
		// is sent as "telephone". If there is no row, both stay null.
		Cursor cursor = getContentResolver().query(OProvider.USER_URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				uname = cursor.getString(cursor.getColumnIndex("real_name"));
				telphone = cursor.getString(cursor.getColumnIndex("conPhone"));
			}
			cursor.close();
		}
	}

	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		// Because onResume also runs after the address chooser returns, the list is reloaded then
		// and the default address is checked again.
		super.onResume();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Re-enables the reason picker in case a reason download left it disabled.
		matterLayout.setEnabled(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				ParseTool tool = new ParseTool();
				try {
					String userid = PublicFunction.getPrefString("userId", "");
					String url = BASE_URL + "rest/crmServiceInfo/getBuildLocation?userId=" + userid;
					InputStream input = tool.getUrlDataOfGet(url, false);
					// The thread assigns the roads field directly and also puts the list in
					// msg.obj; case 4 reads the field. On an exception the error is only logged,
					// no message is sent, and no prompt appears.
					roads = (ArrayList<RoadAccess>) tool.getBuildingList(input);
					Message msg = new Message();
					msg.obj = roads;
					msg.what = 4;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.i("download building list url exception:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each picker closes the keyboard and sets flag before opening its sheet, so the listener
		// knows which list a tapped index refers to.
		if (numberLayout == v) {
			PublicFunction.closeKeyBoard(this, this);
			flag = 1;
			showDialog(numberList);
		} else if (daysLayout == v) {
			PublicFunction.closeKeyBoard(this, this);
			flag = 2;
			showDialog(dayList);
		} else if (matterLayout == v) {
			// Disabled so repeated taps cannot start a second reason download; onPostExecute,
			// handler case 3 and onResume enable it again.
			matterLayout.setEnabled(false);
			DownVisitReasonTask task = new DownVisitReasonTask();
			task.execute();
		} else if (shareButton == v) {
			PublicFunction.closeKeyBoard(this, this);
			flag = 4;
			showDialog(shareList);
		} else if (createButton == v) {
			// Checks run in order: name, uses, days, reason, then address. The first empty one
			// shows its toast and nothing is submitted.
			if (PublicFunction.isStringNullOrEmpty(visitorName.getText()
					.toString())) {
				showCustomToast(getResources().getString(
						R.string.visitor_name_remind));
			} else if (PublicFunction.isStringNullOrEmpty(number.getText().toString())) {
				showCustomToast(getResources().getString(
						R.string.use_number_remind));
			} else if (PublicFunction.isStringNullOrEmpty(days.getText().toString())) {
				showCustomToast(getResources().getString(
						R.string.valib_days_remind));
			} else if (PublicFunction.isStringNullOrEmpty(matter.getText().toString())) {
				showCustomToast(getResources().getString(
						R.string.visit_reason_remind));
			} else if (roadAccess == null) {
				showCustomToast(getString(R.string.road_fail));
			} else {
				SubmitVisitorContentTask task = new SubmitVisitorContentTask();
				task.execute();
			}
		}
	}

	/** 提交访客通行证信息 */
	private class SubmitVisitorContentTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			String url = BASE_URL + "rest/crmVisitPassInfo/saveCrmVisitPass";
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			ParseTool tool = new ParseTool();
			Map<String, String> valuePair = new HashMap<String, String>();
			String userid = PublicFunction.getPrefString("userId", "");
			valuePair.put("ownerId", userid);
			valuePair.put("telephone", telphone);
			valuePair.put("projectId", projectId);
			valuePair.put("houseInfoId", roadAccess.getBuildingId());
			valuePair.put("availNumber", number.getText().toString());
			valuePair.put("visitor", visitorName.getText().toString());
			// availDate is today's date plus the chosen number of days; for example, a pick of "3"
			// sends the date three days after today.
			String availDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()); 
			availDate = addTime(availDate, days.getText().toString());
			valuePair.put("availDate", availDate);
			valuePair.put("visitReason", matter.getText().toString());
			int result;
			try {
				Log.i("url:" + url +
					"?ownerId=" + valuePair.get("ownerId") +
					"&availNumber=" + valuePair.get("availNumber") +
					"&visitor=" + valuePair.get("visitor") +
					"&availDate=" + valuePair.get("availDate") +
					"&visitReason=" + valuePair.get("visitReason") +
					"&telephone=" + valuePair.get("telephone") +
					"&projectId=" + valuePair.get("projectId") +
					"&houseInfoId=" + valuePair.get("houseInfoId"));
				// getResult's value is returned as is, and onPostExecute treats only 1 as success;
				// each of the four caught exceptions turns into 0.
				InputStream inputStream = tool.getUrlDataOfPost(
						url, valuePair, -1);
				result = tool.getResult(inputStream);
				Log.i("submit visitor content result=" + result);
			} catch (ClientProtocolException e) {
				result = 0;
				Log.i("submit visitor content exception:" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				result = 0;
				Log.i("submit visitor content exception:" + e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				result = 0;
				Log.i("submit visitor content exception:" + e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				result = 0;
				Log.i("submit visitor content exception:" + e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// On success, message 1 shows the success toast and starts loading the created pass.
			if (result == 1) {
				handler.sendEmptyMessage(1);
			} else {
				showCustomToast(R.string.submit_fail);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submit_data_text));
		}
	}

	/**
	 * Built as a field, so it is bound to the thread that creates the activity, the main thread,
	 * where every case below touches views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showCustomToast(R.string.submit_success_text);
				LoadVisitPassInforTask task = new LoadVisitPassInforTask();
				task.execute();
				break;
			case 2:
				VisitPassInfor passObj = (VisitPassInfor) msg.obj;
				valibTime.setText(getResources().getString(R.string.valib_time_to)
						+ passObj.getAvailDate());
				String path = passObj.getPicPath();
				if (!PublicFunction.isStringNullOrEmpty(path)) {
					// The server returns a relative path; prefixing BASE_URL gives both the
					// displayed URL and picPath for sharing.
					picPath = BASE_URL + path;
					displayImage(BASE_URL + path, visitQrcode);
					Log.i("picture path:" + BASE_URL + path);
				} else {
					// With no picture path, a bundled drawable is shown; mBCode and picPath are
					// not updated in this branch.
					visitQrcode.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
							R.drawable.picture_icon));
				}
				visitAddr.setText(roadAccess.getAddress());
				userName.setText(uname);
				userPhone.setText(passObj.getTelephone());
				visitReason.setText(passObj.getVisitReason());
				visitName.setText(passObj.getVisitor());
				wUseNumber.setText(passObj.getAvailNumber()
						+ getResources().getString(R.string.secon));
				valibTime.setVisibility(View.VISIBLE);
				kindlyRemind.setVisibility(View.VISIBLE);
				iVisit.setVisibility(View.GONE);
				createdInfor.setVisibility(View.VISIBLE);
				clearInfor();
				break;
			case 3:	//download visit reason list
				matterLayout.setEnabled(true);
				matterList = (ArrayList<String>) msg.obj;
				PublicFunction.closeKeyBoard(VisitorTrafficActivity.this, VisitorTrafficActivity.this);
				flag = 3;
				showDialog(matterList);
				break;
			case 4:	//download road access for visit pass
				// The loop stops at the first address that is both authenticated and default, and
				// stores it. An authenticated non-default address sets auth. For example,
				// [authenticated non-default, authenticated default] selects the second address
				// with no prompt, while [non-authenticated default] leaves auth false and shows
				// prompt 1.
				boolean auth = false, defa = false;
				if (roads != null && roads.size() > 0) {
					for (RoadAccess road : roads) {
						if (road.isAuthType() && road.isDefault()) {
							roadAccess = road;
							auth = true;
							defa = true;
							break;
						} else if (road.isAuthType() && !road.isDefault()) {
							auth = true;
							defa = false;
						} else if (!road.isAuthType() && road.isDefault()) {
							defa = false;
						}
					}
					if (!auth) {
						showDialogMsg(1);
					} else {
						// Authenticated addresses exist but none is the default: prompt 3 opens
						// the chooser, unless the chooser has already returned, in which case the
						// open prompt is dismissed.
						if (!defa) {
							if (!isResultBack) {
								showDialogMsg(3);
							} else {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					}
				} else {
					// A null or empty list shows prompt 2.
					showDialogMsg(2);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Shows a toast when a share completes; cancel and error callbacks do nothing.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		public void onCancel(Platform arg0, int arg1) {
		}
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			Toast.makeText(VisitorTrafficActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		}
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}
	};
	/**
	 * Last bitmap loaded by displayImage; the WeChat share sends it and does nothing while it is
	 * null.
	 */
	private Bitmap mBCode;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Sheet indexes start at 1, hence which - 1; for example, tapping the second item while flag
	 * is 2 sets days to "2".
	 */
	private ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			if (flag == 1) {
				number.setText(numberList.get(which - 1));
			} else if (flag == 2) {
				days.setText(dayList.get(which - 1));
			} else if (flag == 3) {
				matter.setText(matterList.get(which - 1));
			} else if (flag == 4) {
				String name = shareList.get(which - 1);
				if (!PublicFunction.isStringNullOrEmpty(name)) {
					// The platform is chosen by comparing the tapped label with the string
					// resources; any label other than QQ or WeChat goes to short message.
					if (getResources().getString(R.string.share_qq).equals(name)) {
						Platform.ShareParams friendShare = new Platform.ShareParams();
						if (PublicFunction.isStringNullOrEmpty(picPath)) {
							showCustomToast(getResources().getString(R.string.share_pic_is_null));
						} else {
							friendShare.setImageUrl(picPath);
							Platform qq = ShareSDK.getPlatform(QQ.NAME);
							qq.share(friendShare);
						}						
					} else if (getResources().getString(R.string.share_wx).equals(name)) {
						if (mBCode != null) {
							WXImageObject imgObj = new WXImageObject(mBCode);
							WXMediaMessage msg = new WXMediaMessage();
							msg.mediaObject = imgObj;
							msg.description = "img";
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("img");
							req.message = msg;
							// WXSceneSession sends the image into a chat session.
							req.scene = SendMessageToWX.Req.WXSceneSession;
							boolean bool = mIWXAPI.sendReq(req);
							Log.i("wx_share", bool + "");
						}
					} else {
						Platform.ShareParams messageShare = new Platform.ShareParams();
						if (PublicFunction.isStringNullOrEmpty(picPath)) {
							showCustomToast(getResources().getString(R.string.share_pic_is_null));
						} else {
							messageShare.setImageUrl(picPath);
							Platform message = ShareSDK.getPlatform(ShortMessage.NAME);
							message.share(messageShare);
						}
					}
				}
			}
		}
	};

	private String buildTransaction(final String type) {
		// Gives "img" plus the current milliseconds, or just the milliseconds when type is null.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	private void showDialog(ArrayList<String> list) {
		// This local dialog hides the dialog field, so action sheets are never stored there or
		// dismissed by onResume.
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		for (String str : list) {
			dialog.addSheetItem(str, ActionSheetDialog.SheetItemColor.Blue, listener);
		}
		dialog.show();
	}

	/**
	 * Parses time as yyyy-MM-dd and adds num whole or fractional days in milliseconds; for
	 * example, "2" adds 2 × 86,400,000 = 172,800,000 ms. An unparseable time returns "", and an
	 * empty num counts as 1 day.
	 */
	private String addTime(String time, String num) {
		String format = "yyyy-MM-dd";
		Date date = PublicFunction.stringToDate(time, format);
		if (date == null) {
			return "";
		}
		long timeline = date.getTime();
		double d = Double.parseDouble(PublicFunction.isStringNullOrEmpty(num) ? "1" : num);
		long extra = (long) (d * 24 * 60 * 60 * 1000);
		timeline += extra;
		return milMillis2String(timeline, format);
	}

	private String milMillis2String(long milMillis, String dateFormat) {
		Date date = new Date(milMillis);
		// A null pattern falls back to yyyy-MM-dd.
		if (null == dateFormat) {
			dateFormat = "yyyy-MM-dd";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		return format.format(date);
	}

	/**
	 * @功能描述：获取访客通行证详情
	 * 
	 */
	private class LoadVisitPassInforTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Written in doInBackground and read in onPostExecute, which runs after it.
		 */
		private VisitPassInfor passObj;

		@Override
		protected Integer doInBackground(Void... params) {
			int rs;
			ParseTool tool = new ParseTool();
			String userid = PublicFunction.getPrefString("userId", "");
			String url = BASE_URL + "rest/crmVisitPassInfo/crmVisitPassDetail?ownerId=" + userid;
			Log.i("url:" + url);
			try {
				InputStream input = tool.getUrlDataOfGet(url, false);
				passObj = tool.getVisitorPassInfor(input);
				// A parse that yields null counts as failure, like an exception.
				if (passObj != null) {
					rs = 1;
				} else {
					rs = 0;
				}
			} catch (IOException e) {
				rs = 0;
				Log.i("download pass infor url exception", e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				rs = 0;
				Log.i("download pass infor url exception", e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				rs = 0;
				Log.i("analyze xml for service type exception",
						e.getMessage());
				e.printStackTrace();
			}
			return rs;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getResources().getString(R.string.please_road));
		};

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 1) {
				// Message 2 passes the details to the handler, which fills the pass panel.
				Message msg = new Message();
				msg.obj = passObj;
				msg.what = 2;
				handler.sendMessage(msg);
			} else {
				showCustomToast(getString(R.string.road_fail));
			}
		};
	}

	/**
	 * @功能描述：获取来访缘由信息
	 * 
	 */
	private class DownVisitReasonTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * The downloaded reason list, handed to the handler as msg.obj on success.
		 */
		public ArrayList<String> reasons = null;

		@Override
		protected Integer doInBackground(Void... arg0) {
			int result;
			try {
				ParseTool tool = new ParseTool();
				String url = BASE_URL + "rest/crmVisitPassInfo/downloadCrmVisitPass";
				Log.i("url:" + url);
				InputStream input = tool.getUrlDataOfGet(url, false);
				reasons = tool.getVisitReasonInfor(input);
				// 1 means a non-empty list, 2 means a null or empty list, and 0 means an
				// exception; onPostExecute shows a different toast for 2 and for 0.
				if (reasons != null && reasons.size() > 0) {
					result = 1;
				} else {
					result = 2;
				}
				Log.i("download visit reason list size:" + (reasons == null ? 0 : reasons.size()));
			} catch (ClientProtocolException e) {
				result = 0;
				Log.i("download visit reason exception:" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				result = 0;
				Log.i("submit visit reason exception:" + e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				result = 0;
				Log.i("submit visit reason exception:" + e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				result = 0;
				Log.i("submit visit reason exception:" + e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// Re-enabled in every outcome so the picker never stays locked after a failure.
			matterLayout.setEnabled(true);
			if (result == 1) {
				Message msg = new Message();
				msg.obj = reasons;
				msg.what = 3;
				handler.sendMessage(msg);
			} else if (result == 2) {
				showCustomToast(getResources().getString(R.string.visitor_reason_get_fail));
			} else {
				showCustomToast(R.string.submit_fail);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.download_visit_reason));
		}
	}
	
	/**
	 * n 1 means no authenticated address, n 2 means no addresses at all, and n 3 means no default
	 * authenticated address. Confirm on 3 opens the chooser for a result; confirm on 1 or 2 opens
	 * the address screen and finishes this one; cancel always finishes.
	 */
	private void showDialogMsg(final int n) {
		String remind = "";
		if (n == 1) {
			remind = getResources().getString(R.string.property_set_auth_address);
		} else if (n == 2) {
			remind = getResources().getString(R.string.set_add_address);
		} else if (n == 3) {
			remind = "未设置默认认证路址，请选择认证路址";
		}
		// Stored in the field so onResume and handler case 4 can dismiss it later.
		dialog = BaseDialog.getDialog(this, getString(R.string.tips),
				remind, getString(R.string.text_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (n == 3) {
							Intent intent = new Intent(VisitorTrafficActivity.this, AuthRoadAccessActivity.class);
							intent.putExtra("mIsTakePro", true);
							startActivityForResult(intent, CHOOSE_ROADACCESS);
						} else if (n == 2
								|| n == 1) {
							Intent intent = new Intent(VisitorTrafficActivity.this, AuthRoadAccessActivity.class);
							startActivityForResult(intent, 5);
							finish();
						}
					}
				}, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		// Outside taps cannot close the prompt, so the user has to confirm or cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Clears only the form inputs; roadAccess and the displayed pass stay as they are.
	 */
	private void clearInfor() {
		visitorName.setText("");
		number.setText("");
		days.setText("");
		matter.setText("");
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. This runs before onResume, so the reload that
		// follows already sees isResultBack.
		if (Activity.RESULT_OK == resultCode) {
			if (REQUEST_INVEST_BEGIN_TAG == requestCode) {
				roadAccess = (RoadAccess) data.getSerializableExtra("RoadAccess");
			} else if (CHOOSE_ROADACCESS == requestCode) {
				roadAccess = (RoadAccess) data.getSerializableExtra("RoadAccess");
				isResultBack = true;
			} else if (5 == requestCode) {
				finish();
			}
		}
	}
	
	
	/**
	 * Built in init and used by every displayImage call.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Loads the URL asynchronously into the view. A successful load also keeps the bitmap in
	 * mBCode for WeChat sharing; a failure is only logged, and mBCode keeps its earlier value.
	 */
	private void displayImage(String url, ImageView fullImage) {
		mImageLoader.displayImage(url, fullImage, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            	Log.i("onLoadingStarted imageUri:" + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	Log.i("onLoadingFailed imageUri:" + imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	Log.i("onLoadingComplete imageUri:" + imageUri);
                if (loadedImage != null) {
                	mBCode = loadedImage;
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
}
