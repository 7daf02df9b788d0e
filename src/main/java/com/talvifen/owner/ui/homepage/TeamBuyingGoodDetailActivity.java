/*
 * Shows one group-buy product fetched from the server and keeps its countdown, favourite state and
 * share actions in step with it. Every onResume starts LoadGoodsThread, whose onPostExecute fills
 * the views and sets the buy button by comparing the current time with the sale's start and end
 * times. While the sale is running, mHandler re-posts message 1 every second and CountTime redraws
 * the remaining time. DownLoadIsCollectTask and UpLoadIsCollectTask read and toggle the favourite
 * through the shared userCollectStas. The title bar's right button opens a sheet that shares the
 * product page to WeChat chat or timeline.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.GroupBuyOrderBean;
import com.talvifen.model.OFile;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.util.DebugLog;
import com.talvifen.util.DensityUtil;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.talvifen.view.ActionSheetDialog.OnSheetItemClickListener;
import com.talvifen.view.ActionSheetDialog.SheetItemColor;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sourceforge.simcpux.Util;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 团购商品详情页,服务器提供团购商品详情的二级页面（h5页面）。可以使用webview进行加载展示
 */
public class TeamBuyingGoodDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Context used to build the coupon TextViews and the intent to AllMarketActivity.
	 */
	private Context mContext=this;
	/**
	 * Created in onCreate; both share sheet items send their request through it.
	 */
	private IWXAPI mIWXAPI;


	private ImageView mImageTop;
	private TextView mTvTeamBuyName;
	private TextView mTvTeamBuyDesc;
	private TextView mPrice;
	private TextView mFakePrice;
	private TextView mService;
	private TextView mBusinessName;
	private TextView mBusinessDesc;
	private TextView mTvDetailInfo;
	private TextView mTvUseInfo;
	private Button mBtnFastBuy;
	private Button mBtnCall;
	/**
	 * Full-size image list for ImageBrowserActivity; stays null until a load returns at least one
	 * image path.
	 */
	private ArrayList<OFile> mImgsUrl;
	private DisplayImageOptions mOptions;
	/**
	 * Screen width in pixels, set in initView; displayImage uses it to size the top image.
	 */
	private int mWidth;
	private TextView mImgCollect;
	private TextView mLeftTime;
	private String mGoodsId;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Written by LoadGoodsThread.doInBackground on the worker thread; onRightClicked and the
	 * web-page jump return early while it is still null.
	 */
	private GroupBuyOrderBean goods;
	/**
	 * Favourite flag, where 1 means favourited; DownLoadIsCollectTask stores the server result
	 * here unchanged, so it can also hold -1 after a failed query, which the toggle treats as not
	 * favourited.
	 */
	private int userCollectStas = 0;
	/**
	 * Milliseconds left; first set to start minus now in onPostExecute, then to end minus now
	 * minus 1000 by each handler tick; CountTime reads it.
	 */
	private long restTime;
	/**
	 * Sale end time in epoch milliseconds, parsed from the product's end time string.
	 */
	private long endChangeTime;
	/**
	 * Third comma-separated field of the shop name; while null or empty, the phone button calls
	 * the hotline instead.
	 */
	private String tellPhone;
	private LinearLayout mAvailBusinessLayout;
	private LinearLayout mBusinessInfoLayout;
	private LinearLayout supportTickets;
	private LinearLayout webViewJumpLayout;
	/**
	 * Only created and registered when no account is stored, so onDestroy checks it for null
	 * before unregistering.
	 */
	private MyBroadcastReceiver receiver;
	private String mSellerId="";
	private String GoodsPrice;
	private String GoodsName;
	private LinearLayout share;
	private ImageView image;

	/**
	 * Message 1 drives the countdown: it recomputes restTime against endChangeTime, redraws the
	 * text and schedules itself again after 1000 ms, so the loop keeps running until onDestroy
	 * clears the queue.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long currenTimes = System.currentTimeMillis();
				// Worked example: with the end 10 s after now, restTime is 9000, and CountTime
				// shows "剩余00分钟9秒".
				restTime = endChangeTime - 1000 - currenTimes;
				CountTime();
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessageDelayed(message, 1000);
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teambuyinggoods_detail);
		mIWXAPI = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");

		// The receiver is registered only for a visitor without a stored account; it closes this
		// page when the "not_choose_login" broadcast arrives.
		if (PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString(
				"userAccount", ""))) {
			// 收到此广播时关闭本页面
			IntentFilter filter = new IntentFilter();
			filter.addAction("not_choose_login");
			receiver = new MyBroadcastReceiver();
			this.registerReceiver(receiver, filter);
		}

		// initView must run first because it reads mGoodsId from the intent, and the favourite
		// query builds its URL from that id.
		initView();
		initFavorite();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping every pending message stops the one-second countdown loop, which would
		// otherwise keep re-posting itself.
		mHandler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Queries the favourite state only when a userId is stored; a guest keeps the default of 0.
	 */
	private void initFavorite() {
		String userId = PublicFunction.getPrefString("userId", "");
		if (!PublicFunction.isStringNullOrEmpty(userId)) {
			new DownLoadIsCollectTask().execute();
		}
	}

	/**
	 * Shows the loading dialog that LoadGoodsThread.onPostExecute dismisses; the thread-pool
	 * executor lets this task run alongside the favourite tasks instead of queueing behind them on
	 * the serial default executor.
	 */
	@SuppressLint("NewApi")
	private void RequestInfo() {
		showLoadingDialog(getString(R.string.loading));
		LoadGoodsThread task = new LoadGoodsThread();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void initView() {
		mGoodsId = getIntent().getStringExtra("goodsId");
		// No placeholder images; bitmaps are cached in memory and on disk, scaled exactly and
		// drawn with corners of radius 20.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.teambuyingdetail));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		// Right title-bar area; taps on it reach onRightClicked, which opens the share sheet.
		share=(LinearLayout) findViewById(R.id.rightLayout);
		share.setVisibility(View.VISIBLE);
		image=(ImageView) findViewById(R.id.imageRight);
		image.setVisibility(View.VISIBLE);
		mImageTop = (ImageView) findViewById(R.id.image);
		mImageTop.setOnClickListener(this);

		mTvTeamBuyName = (TextView) findViewById(R.id.teambuyname);
		mTvTeamBuyDesc = (TextView) findViewById(R.id.teambuydesc);
		mPrice = (TextView) findViewById(R.id.price);
		mFakePrice = (TextView) findViewById(R.id.fake_price);
		mService = (TextView) findViewById(R.id.service);
		mBusinessName = (TextView) findViewById(R.id.businessname);
		mBusinessDesc = (TextView) findViewById(R.id.businessdesc);
		mTvDetailInfo = (TextView) findViewById(R.id.teambuydetailinfo);
		mTvUseInfo = (TextView) findViewById(R.id.teambuyuseinfo);
		mBtnFastBuy = (Button) findViewById(R.id.btn_buy);
		mBtnFastBuy.setOnClickListener(this);
		mBtnCall = (Button) findViewById(R.id.phone);
		mBtnCall.setOnClickListener(this);
		mAvailBusinessLayout = (LinearLayout) findViewById(R.id.availablebusiness);
		mAvailBusinessLayout.setOnClickListener(this);
		mBusinessInfoLayout = (LinearLayout) findViewById(R.id.businesslayout);
		mBusinessInfoLayout.setOnClickListener(this);
		mImgCollect = (TextView) findViewById(R.id.save);
		mImgCollect.setOnClickListener(this);

		mLeftTime = (TextView) findViewById(R.id.the_left_time);

		ImageView back = (ImageView) findViewById(R.id.titleImageLeft);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		supportTickets = (LinearLayout) findViewById(R.id.supportTickets);

		webViewJumpLayout = (LinearLayout) findViewById(R.id.webviewJump);
		webViewJumpLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The detail path exists only after a load, so taps before then are ignored; the
				// path itself goes to WebViewActivity as "extra_prefix".
				if (goods == null) {
					return;
				}
				Intent intent = new Intent(TeamBuyingGoodDetailActivity.this,
						WebViewActivity.class);
				intent.putExtra("extra_prefix",
						goods.getmDetail());
				startActivity(intent);
			}
		});

	}
	/**
	 * The share sheet reads goods for the title and page URL, so it is not shown before the first
	 * successful load.
	 */
	public void onRightClicked(View v) {
		if (goods == null) {
			return;
		}
		showSheetDialog();
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RequestInfo();

	}

	/**
	 * Loads uri into the view with mOptions; the listener only logs progress apart from resizing
	 * on completion.
	 */
	private void displayImage(String uri, ImageView full_image) {
		mImageLoader.displayImage(uri, full_image, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.i("onLoadingStarted imageUri:" + imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Log.i("onLoadingFailed imageUri:" + imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:" + imageUri);
						ImageView imageView = (ImageView) view;
						// Resizes the view to the full screen width and keeps the bitmap's aspect
						// ratio; for example, with mWidth 1080 and an 800×600 bitmap the height
						// becomes 1080*600/800 = 810.
						if (loadedImage != null) {
							int w = loadedImage.getWidth();
							int h = loadedImage.getHeight();
							imageView
									.setLayoutParams(new LinearLayout.LayoutParams(
											mWidth, (mWidth * h) / w));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the image browser in read-only mode only after a load has built the image list.
		case R.id.image:
			if (mImgsUrl != null && mImgsUrl.size() > 0) {
				Intent intent = new Intent(this, ImageBrowserActivity.class);
				intent.putExtra("mCanDelete", false);
				intent.putExtra("photos", mImgsUrl);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.zoom_enter, 0);
			}
			break;
		case R.id.phone:
			// Without a shop phone, ACTION_CALL dials the trimmed hotline string directly; with
			// one, ACTION_DIAL only opens the dialer with the number filled in.
			if (tellPhone == null || tellPhone.equals("")) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ getString(R.string.hotline).trim())));
			} else {
				android.util.Log.e("tellPhone",tellPhone);
				Intent intentTel = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + tellPhone));
				intentTel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentTel);
			}

			break;
		// Buying checks the "userAccount" preference, while the favourite button below checks
		// "userId"; either one missing sends the user to LoginActivity.
		case R.id.btn_buy:
			String userid = PublicFunction.getPrefString("userAccount", "");
			if (PublicFunction.isStringNullOrEmpty(userid)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// Price, name and seller id come from the last load, so before a load they are
				// null, null and "".
				Intent intent=new Intent(this, TeamBuyingPayActivity.class);
				intent.putExtra("goodsId", mGoodsId);
				intent.putExtra("GoodsPrice", GoodsPrice);
				intent.putExtra("GoodsName", GoodsName);
				intent.putExtra("sellerId", mSellerId);
				startActivity(intent);
			}
			break;
		case R.id.save:
			String userId = PublicFunction.getPrefString("userId", "");
			if (PublicFunction.isStringNullOrEmpty(userId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// The task itself decides whether to add or remove from the current
				// userCollectStas.
				new UpLoadIsCollectTask().execute();
			}
			break;
		case R.id.availablebusiness:
			Intent intents=new Intent();
			intents.putExtra("goodsId", mGoodsId);
			android.util.Log.e("mGoodsId",mGoodsId);
			intents.setClass(mContext, AllMarketActivity.class);
			startActivity(intents);
			
			break;
		case R.id.businesslayout:
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the product with a GET request and parses it with ParseTool; it returns null when
	 * any of the caught exceptions occurs.
	 */
	private class LoadGoodsThread extends
			AsyncTask<Void, Void, GroupBuyOrderBean> {

		@Override
		protected GroupBuyOrderBean doInBackground(Void... params) {

			ParseTool tool = new ParseTool();

			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getGbDetail"
					+ "?goodsId="
					+ mGoodsId;
			InputStream response;
			try {
				response = tool.getUrlDataOfGet(url, false);
				// Also stores the result in the field, so the share sheet and web jump can use it
				// after this task finishes.
				goods = tool.getTeamBuyRightDetail(response);
				return goods;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(GroupBuyOrderBean goods) {
			super.onPostExecute(goods);
			dismissLoadingDialog();
			if (goods == null) {
				showCustomToast("网络请求异常");
				return;
			}
			String startTime = goods.getGroupBuyStartTime();
			String endTime = goods.getGroupBuyEndTime();
			SimpleDateFormat sdf = null;
			long currenTimes = System.currentTimeMillis();
			Date d = new Date(currenTimes);
			// Formats now and parses it back to drop the milliseconds, so it compares at the same
			// second precision as the server's "yyyy-MM-dd HH:mm:ss" times.
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String ds = sdf.format(d);
			Date curDate = null;
			try {
				curDate = sdf.parse(ds);
				Date parseDate = sdf.parse(startTime);
				long curTime = curDate.getTime();
				long starTime = parseDate.getTime();
				// A positive value means the sale has not started yet; zero or negative means it
				// has started and the end time decides the rest.
				restTime = starTime - curTime;
				Date parseDate_end = sdf.parse(endTime);
				endChangeTime = parseDate_end.getTime();

				// Three states: ended, where the end is before now, and not started both disable
				// the buy button; running shows the end time through checkLimitTime and then
				// starts the handler countdown.
				if (restTime < 0) {
					if (endChangeTime - curTime < 0) {
						mLeftTime.setText("团购已经结束");
						mBtnFastBuy
								.setBackgroundResource(R.drawable.teambuyng_unsatrt);
						mBtnFastBuy.setTextColor(getResources().getColor(
								R.color.white));
						mBtnFastBuy.setText("已结束");
						mBtnFastBuy.setClickable(false);
					} else {
						PublicFunction.checkLimitTime(mLeftTime, endTime);
						Message message = mHandler.obtainMessage(1);
						mHandler.sendMessage(message);
					}

				} else {
					mLeftTime.setText("团购还没有开始");
					mBtnFastBuy
							.setBackgroundResource(R.drawable.teambuyng_unsatrt);
					mBtnFastBuy.setTextColor(getResources().getColor(
							R.color.white));
					mBtnFastBuy.setText("未开始");
					mBtnFastBuy.setClickable(false);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String allMsg = goods.getSupportCoupons();
			// Coupon codes arrive comma-separated; only "1" and "5" get label text, and every code
			// still adds an orange TextView.
			String[] allCoupons = allMsg.split(",");
			// Cleared first because every onResume reloads, and the labels would otherwise pile
			// up.
			supportTickets.removeAllViews();
			for (String ticketString : allCoupons) {
				TextView tt = new TextView(mContext);
				if (ticketString.equals("1")) {
					tt.setText("折扣券");
				} else if (ticketString.equals("2")) {

				} else if (ticketString.equals("3")) {

				} else if (ticketString.equals("4")) {

				}

				else if (ticketString.equals("5")) {
					tt.setText("福利券");
				}

				tt.setTextColor(getResources().getColor(R.color.orange));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tt.setLayoutParams(params);
				// Each label gets 10 dp of left padding, converted to pixels for this screen.
				DensityUtil densityUtil = new DensityUtil();
				int px = densityUtil.dip2px(
						TeamBuyingGoodDetailActivity.this, 10);

				tt.setPadding(px, 0, 0, 0);

				supportTickets.addView(tt);
			}

			mTvTeamBuyName.setText(goods.getGoodsName());
			GoodsName=goods.getGoodsName();
			mSellerId=goods.getSellerId();
			mTvTeamBuyDesc.setText(goods.getLabel());
			mPrice.setText("￥" + goods.getGoodsActualPrice());
			GoodsPrice=goods.getGoodsActualPrice();
			mFakePrice.setText("￥" + goods.getGoodsPrice());
			// The original price is struck through next to the actual price, and the actual price
			// is kept for the pay screen.
			mFakePrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			// Refund codes: "1" any time, "2" after expiry, "3" both with no booking; any other
			// non-empty code shows no refunds with booking required, and null or empty shows the
			// refund terms as unknown.
			if (goods.getSupportBack() != null
					&& !goods.getSupportBack().equals("")) {
				if (goods.getSupportBack().equals("1")) {
					mService.setText("支持随时退");
				} else if (goods.getSupportBack().equals("2")) {
					mService.setText("支持过期退");
				} else if (goods.getSupportBack().equals("3")) {
					mService.setText("支持随时退  ※支持过期退  ※ 免预约");
				} else {
					mService.setText("不支持随时退  ※不支持过期退  ※ 需预约");
				}

			} else {
				mService.setText("未知是否可退，详情请拨打电话");
			}
			// The shop name string packs name, address and phone separated by commas; for example
			// "Shop,Road 1,12345" sets the name "Shop", the address "Road 1" and tellPhone
			// "12345". String.split drops trailing empty parts, so "Shop,," yields one field, and
			// its elements are never null.
			if (goods.getShopName().split(",").length > 0) {
				if (goods.getShopName().split(",")[0] == null
						|| goods.getShopName().split(",")[0].equals("")) {
					mBusinessName.setText("尚无店铺");
				} else {
					mBusinessName.setText(goods.getShopName().split(",")[0]);
				}
			}

			if (goods.getShopName().split(",").length > 1) {
				if (goods.getShopName().split(",")[1] == null
						|| goods.getShopName().split(",")[1].equals("")) {
					mBusinessDesc.setText("尚无地址");
				} else {
					mBusinessDesc.setText(goods.getShopName().split(",")[1]);
				}
			}
			
			if (goods.getShopName().split(",").length > 2) {
				if (goods.getShopName().split(",")[2] == null
						|| goods.getShopName().split(",")[2].equals("")) {
				} else {
					// With no third field, tellPhone keeps whatever an earlier load stored.
					tellPhone=goods.getShopName().split(",")[2];
				}
			}

			mTvDetailInfo.setText(goods.getGroupByDetail());
			mTvUseInfo.setText(goods.getGoodsDescription());
			String imgsUrl = goods.getGoodsUrl();
			android.util.Log.e("GoodsUrl", imgsUrl+"");
			// Image paths are comma-separated and relative; each is prefixed with the server base
			// as a type-2 OFile for the browser, while the top view shows a thumbnail of the first
			// one only.
			if (!PublicFunction.isStringNullOrEmpty(imgsUrl)) {
				String[] split = imgsUrl.split(",");
				if (split.length > 0) {
					mImgsUrl = new ArrayList<OFile>();
					for (int i = 0; i < split.length; i++) {
						OFile ofile = new OFile();
						ofile.setType(2);
						ofile.setFilePath("http://owner-service.example/qpi/" + split[i]);
						mImgsUrl.add(ofile);
					}
					String url = "http://owner-service.example/qpi/"
							+ PublicFunction.getThumbnailUrl(split[0], 2);

					displayImage(url, mImageTop);
				}
			}

		}

	}

	/**
	 * Adds or removes the favourite on the server and, on success, updates userCollectStas and the
	 * icon.
	 */
	private class UpLoadIsCollectTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it, so the
		 * toast matches the request that was sent.
		 */
		private int type;

		@Override
		protected Integer doInBackground(Void... voids) {
			// Type 2 removes an existing favourite and type 1 adds one; any state other than 1,
			// including -1, sends an add.
			type = (userCollectStas == 1 ? 2 : 1);
			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/saveOrDelFavorites"
					+ "?" + "userId="
					+ PublicFunction.getPrefString("userId", "") + "&"
					+ "goodsId" + "=" + mGoodsId + "&" + "type" + "="
					+ type;
			DebugLog.e("url == " + url);
			ParseTool tool = new ParseTool();
			InputStream response;
			// Stays -1 when a request or parse exception is caught, which onPostExecute reports as
			// a network error.
			int result = -1;

			try {
				response = tool.getUrlDataOfGet(url, false);
				result = tool.getResult(response);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a result of 1 counts as success; anything else leaves the state and icon
			// unchanged.
			if (result == 1) {
				switch (type) {
				case 1:
					showCustomToast("添加收藏成功");
					userCollectStas = 1;
					mImgCollect
							.setBackgroundResource(R.drawable.yvanyang_goodsdetail_collect_click);
					break;
				case 2:
					showCustomToast("取消收藏成功");
					userCollectStas = 0;
					mImgCollect
							.setBackgroundResource(R.drawable.yvanyang_goodsdetail_collect_nor);
					break;
				}

			} else {
				showCustomToast("网络请求异常");
			}
		}
	}

	/**
	 * Reads whether this user has favourited the product; any exception leaves the result at -1.
	 */
	private class DownLoadIsCollectTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... voids) {
			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getFavoritesByGoodsId"
					+ "?" + "userId="
					+ PublicFunction.getPrefString("userId", "") + "&"
					+ "goodsId" + "=" + mGoodsId;

			ParseTool tool = new ParseTool();
			InputStream response;
			int result = -1;
			try {
				response = tool.getUrlDataOfGet(url, false);
				result = tool.getResult(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Stored as returned; only 1 switches the icon to the filled version, and the default
			// icon from the layout stays otherwise.
			userCollectStas = result;
			if (result == 1) {
				mImgCollect
						.setBackgroundResource(R.drawable.yvanyang_goodsdetail_collect_click);
			}

		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Both items build the same WeChat webpage message and differ only in scene, chat session or
	 * timeline; the cancelable sheet also closes on outside touches.
	 */
	private void showSheetDialog() {
		ActionSheetDialog mDialog = new ActionSheetDialog(TeamBuyingGoodDetailActivity.this)
				.builder();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.addSheetItem(getString(R.string.shared_wx_friend),
						SheetItemColor.Blue, new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								WXWebpageObject webpage = new WXWebpageObject();
								// With an empty detail path the webpage URL is left unset, and the
								// message still carries the title and description.
								if (!PublicFunction.isStringNullOrEmpty(goods
										.getmDetail())) {
									webpage.webpageUrl = "http://owner-service.example/qpi/"
											+ goods.getmDetail();
								}
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = goods.getGoodsName();
								msg.description = getString(R.string.share_describe);
								// 用顶部商品图片生成分享缩略图
								final int WX_THUMB_SIZE = 120;
								// The thumbnail comes from the top image's drawing cache scaled to
								// 120×120; if the cache is null, the message is sent without a
								// thumbnail.
								mImageTop.setDrawingCacheEnabled(true);
								Bitmap thumb = mImageTop.getDrawingCache();    
								if (thumb != null) {
									Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb,
											WX_THUMB_SIZE, WX_THUMB_SIZE, true);
									msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								}

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								// The send result is logged only for the chat share.
								boolean flag=mIWXAPI.sendReq(req);
								Log.i("flag="+flag);
							}
						});
		mDialog.addSheetItem(getString(R.string.shared_wx_friendline),
						SheetItemColor.Blue, new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								WXWebpageObject webpage = new WXWebpageObject();
								if (!PublicFunction.isStringNullOrEmpty(goods
										.getmDetail())) {
									webpage.webpageUrl = "http://owner-service.example/qpi/"
											+ goods.getmDetail();
								}
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = goods.getGoodsName();
								msg.description = getString(R.string.share_describe);
								// 用顶部商品图片生成分享缩略图
								final int WX_THUMB_SIZE = 120;
								mImageTop.setDrawingCacheEnabled(true);
								Bitmap thumb = mImageTop.getDrawingCache();    
								if (thumb != null) {
									Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb,
											WX_THUMB_SIZE, WX_THUMB_SIZE, true);
									msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								}

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								mIWXAPI.sendReq(req);
							}
						});

		mDialog.show();
	}

	/**
	 * Makes a transaction tag from the type followed by the current milliseconds, so two shares in
	 * different milliseconds get different tags; a null type yields just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 按剩余毫秒数显示倒计时，单位取整（月按30天计）
	private void CountTime() {
		double mMinute;
		double mSecond;
		double mDay;
		double mMonth;
		double mHour;

		// Each branch chooses the largest unit that restTime strictly exceeds once (floating
		// division minus 1 above zero), then shows that unit and the remainder of the next smaller
		// one using long division; for example, 45 days gives 1 month and 45 − 30 = 15 days.
		if ((double) (((double) (((double) restTime / 30) / 24) / 60) / 60) / 1000 - 1 > 0) {
			mMonth = (double) (restTime / 30 / 24 / 60 / 60 / 1000);
			mDay = (double) (restTime / 24 / 60 / 60 / 1000);
			double havedTime = (double) (mMonth * (double) 30);

			mDay = mDay - havedTime;
			mLeftTime.setText("剩余" + (int) mMonth + "月" + (int) mDay + "天");
		} else if ((double) (((double) restTime / 24) / 60) / 60 / 1000 - 1 > 0) {
			mDay = (double) (restTime / 24 / 60 / 60 / 1000);
			mHour = (double) (restTime / 60 / 60 / 1000);
			double havedTime = (double) (mDay * (double) 24);
			mHour = mHour - havedTime;
			mLeftTime.setText("剩余" + (int) mDay + "天" + (int) mHour + "小时");
		} else if ((double) (((double) restTime / 60) / 60) / 1000 - 1 > 0) {

			mHour = (double) (restTime / 60 / 60 / 1000);
			mMinute = (double) (restTime / 60 / 1000);
			double havedTime = (double) (mHour * (double) 60);

			mMinute = mMinute - havedTime;
			mLeftTime.setText("剩余" + (int) mHour + "小时" + (int) mMinute + "分钟");
		} else if ((double) ((double) restTime / 60) / 1000 - 1 > 0) {

			mMinute = (double) (restTime / 60 / 1000);
			mSecond = (double) (restTime / 1000);
			double havedTime = (double) (mMinute * (double) 60);

			double SecondLeft = mSecond - havedTime;
			mLeftTime.setText("剩余" + (int) mMinute + "分钟" + (int) SecondLeft + "秒");
		} else if ((double) restTime / 1000 - 1 > 0) {
			double SecondLeft = (double) (restTime / 1000);
			mLeftTime.setText("剩余00分钟" + (int) SecondLeft + "秒");
		} else {
			mLeftTime.setText("剩余00分钟00秒");
		}

	}
}
