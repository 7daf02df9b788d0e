/*
 * Shows the details of one service whose id arrives in the "service" intent extra. onCreate binds
 * the views, shows a loading dialog and starts LoadThread, which fetches and parses the service
 * off the main thread and posts a result code to mHandler. On success, loadSuccess fills the
 * price, description, banner image, pay-mode layouts and coupon tags. Taps then lead to login,
 * booking, price notes or an image browser, and onActivityResult either closes this screen or
 * repeats the booking tap after login.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.model.OFile;
import com.talvifen.model.serviceBean;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.owner.ui.property.AroundBusinessActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.OScrollView;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Result codes that LoadThread posts and mHandler switches on.
	 */
	private final static int LOAD_SUCCESS = 0x102;
	private final static int LOAD_FAIL = 0x103;
	private final static int NOT_CONNECT_TO_SERVER = 0x104;
	
	private TextView mTvTitle;
	private OScrollView mRootScrollView;
	private ImageView mImage;
	private TextView mTvName;
	private TextView mTvPrice;
	private TextView mTvDescription;
	private Button mBtnAppoint;
	private String mServiceId;
	private serviceBean mService;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private boolean mIsFirst = true;
	private int mWidth;
	/**
	 * Compared with 2 in onClick to send the booking tap to the business list instead of the
	 * appointment flow.
	 */
	private int mIsSelf;

	private TextView mPriceImage;
	/**
	 * Full-size image entries for the image browser, filled in loadSuccess; while it stays empty,
	 * tapping the banner does nothing.
	 */
	private ArrayList<OFile> mImgsUrl;
	/**
	 * Stays null unless onCreate found no stored account, which lets onDestroy skip unregistering.
	 */
	private MyBroadcastReceiver receiver;
	private RelativeLayout mFirstPayLayout;
	private RelativeLayout laterpay_layout;
	private LinearLayout mConpous_layout;// 减免服务
	private TextView mline;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_detail);
		mServiceId = getIntent().getStringExtra("service");
		//判断是否登录了account如果没登录就用广播动态注销它
		if(PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString("userAccount", ""))){
			IntentFilter filter = new IntentFilter();
			filter.addAction("not_choose_login"); // 只有持有相同的action的接受者才能接收此广播  
			receiver = new MyBroadcastReceiver();  
			ServiceDetailActivity.this.registerReceiver(receiver, filter)	;
		}
		init();
		showLoadingDialog(getString(R.string.loading_services));
		// The network request runs on a worker thread, and its outcome comes back only through
		// mHandler.
		new Thread(new LoadThread()).start();
	}
	
	/*自定义广播接收者  */
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ServiceDetailActivity.this.finish();
		}
	}
	
	private void init(){
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, scaled exactly to the view and drawn with a 20
		// px corner radius.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(null) // resource or drawable
				.showImageForEmptyUri(null) // resource or drawable
				.showImageOnFail(null) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mRootScrollView = (OScrollView) findViewById(R.id.rootScrollView);
		// Hidden until loadSuccess runs, so a failed load leaves only the title bar and a toast.
		mRootScrollView.setVisibility(View.GONE);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.service_detail));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mImage = (ImageView) findViewById(R.id.image);
		// The banner is one third of the screen width tall, for example 1080 px wide gives 360 px
		// high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, mWidth/3);
		mImage.setLayoutParams(lp);
		mImage.setOnClickListener(this);
		mTvName = (TextView) findViewById(R.id.name);
		mTvPrice = (TextView) findViewById(R.id.price);
		mTvDescription = (TextView) findViewById(R.id.description);
		mBtnAppoint = (Button) findViewById(R.id.appoint);
		mBtnAppoint.setOnClickListener(this);
		mPriceImage = (TextView) findViewById(R.id.price_intro);
		mPriceImage.setOnClickListener(this);
		mImgsUrl = new ArrayList<OFile>();
		mFirstPayLayout = (RelativeLayout) findViewById(R.id.firstpay_layout);
		laterpay_layout = (RelativeLayout) findViewById(R.id.laterpay_layout);
		mConpous_layout = (LinearLayout) findViewById(R.id.conpous_layout);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every result code before the case is handled.
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			switch (msg.what) {
			case LOAD_FAIL:
				showCustomToast(getString(R.string.request_fail));
				break;
			case NOT_CONNECT_TO_SERVER:
				showCustomToast(getString(R.string.not_connect_to_server));
				break;
			case LOAD_SUCCESS:
				// mService is set by LoadThread before it sends LOAD_SUCCESS, so this check only
				// guards against a missing id.
				if (!PublicFunction.isStringNullOrEmpty(mServiceId) && mService != null) {
					loadSuccess();
				}
				break;
			default:
				break;
			}
		}
	};

	private void loadSuccess() {
		mRootScrollView.setVisibility(View.VISIBLE);
		mTvName.setText(mService.getGoodsname());
		DecimalFormat    df   = new DecimalFormat("######0.00"); 
		if(mService.getGoodsPrice()!=null&&!"".equals(mService.getGoodsPrice())){
			// The price string is parsed as a double and rounded to two places with a yuan sign; a
			// non-numeric price throws NumberFormatException here.
			mTvPrice.setText("￥"+PublicFunction.round(Double.parseDouble(mService.getGoodsPrice()), 2));
		}else{
			// A null or empty price shows a bare "0" with no currency sign.
			mTvPrice.setText("0");
		}
		mTvDescription.setText(mService.getGoodsDescribetion());
//		设置服务图片。
		if(!PublicFunction.isStringNullOrEmpty(mService.getPicUrl())){
			OFile f = new OFile();
			f.setType(2);
			f.setFilePath("http://service.example/qpi/"+mService.getPicUrl());
			mImgsUrl.add(f);
						
		}
		
		
		// The banner loads the thumbnail form of the same path, with the server prefix added
		// because the stored path is relative.
		String img = PublicFunction.getThumbnailUrl(mService.getPicUrl());
		
		img="http://service.example/qpi/"+img;//为了显示完整地址拕接一下

		
		displayImage(img, mImage);
		
		
		// Post-pay hides the pre-pay block, while pre-pay hides the post-pay block and relabels
		// the button; any other value leaves both blocks visible.
		if (mService.getPayService().equals("后付费")) {
			mConpous_layout.setVisibility(View.VISIBLE);
			mFirstPayLayout.setVisibility(View.GONE);
		} else if(mService.getPayService().equals("先付费")){
			mConpous_layout.setVisibility(View.VISIBLE);
			laterpay_layout.setVisibility(View.GONE);
			mBtnAppoint.setText("提交订单");

		}
		// Comma-separated coupons become one orange 14 sp tag each, with 10 px side margins; "A,B"
		// gives two tags, and "A," gives one because split drops trailing empty pieces.
		if (mService.getSupportCoupons() != null && mService.getSupportCoupons().contains(",")) {
			String[] a = mService.getSupportCoupons().split(",");
			for (int i = 0; i < a.length; i++) {	
				TextView  mTv = new TextView(this);			
			
				mTv.setText(a[i]);
				mTv.setTextColor(getResources().getColor(R.color.orange));
				mTv.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic_s);
				mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				par.setMargins(10, 0, 10, 0);
				mTv.setLayoutParams(par);
				mConpous_layout.addView(mTv);
				
			}

		} else if(mService.getSupportCoupons() != null && !mService.getSupportCoupons().equals("")){
			TextView  mTv = new TextView(this);
			mTv.setText(mService.getSupportCoupons());
			mTv.setTextColor(getResources().getColor(R.color.orange));
			mTv.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic_s);
			mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTv.setGravity(Gravity.CENTER_HORIZONTAL);
			mConpous_layout.addView(mTv);
		}else{
			mConpous_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the image through the shared loader; on failure the banner keeps its one-third height
	 * and falls back to a default drawable.
	 */
	private void displayImage(String imageUrl, ImageView image) {
		mImageLoader.displayImage(imageUrl, image, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.i("onLoadingStarted imageUri:" + imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Log.i("onLoadingFailed imageUri:" + imageUri);
						ImageView iv = (ImageView) view;
						mImage.setLayoutParams(new LinearLayout.LayoutParams(
								mWidth, mWidth *1 /3));
						mImage.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.guanjia_normal_display));
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:" + imageUri);
						ImageView iv = (ImageView) view;
						if (loadedImage != null) {
							mImage.setLayoutParams(new LinearLayout.LayoutParams(
									mWidth, mWidth * 1 / 3));
							int height = loadedImage.getHeight();
							int width = loadedImage.getWidth();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts RESULT_OK or -100. Code 0 is the appointment screen, whose success is passed
		// back before closing. Code 1 is used by both the login screen and the image browser, and
		// an accepted result from either replays the booking tap.
		if(resultCode == RESULT_OK || resultCode == -100){
			if(requestCode == 0){
				setResult(RESULT_OK);
				finish();
				
			}else if (requestCode == 1) {
				
				onClick(mBtnAppoint);
			}
		}
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnAppoint) {
			// Opens the business list with request code 3, which onActivityResult does not handle.
			if (mService != null && mIsSelf == 2) {
				Intent intent = new Intent(this,
						AroundBusinessActivity.class);
				intent.putExtra("service", mService);
				startActivityForResult(intent, 3);
			} else {
				String mUserAccount = PublicFunction.getPrefString("userAccount", "");
				// With no stored account, login opens with code 1 so that the booking tap is
				// repeated once login succeeds.
				if(PublicFunction.isStringNullOrEmpty(mUserAccount)){
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(ServiceDetailActivity.this, NewAppointmentActivity.class);
					android.util.Log.e("AAA", "点击预约");
					intent.putExtra("service", mService);
					intent.putExtra("mServiceId", mServiceId);
					intent.putExtra("mServicePrice", mService.getGoodsPrice());
					intent.putExtra("mode", 5);
					// IsFirstPay is 0 for pre-pay and 1 for any other pay mode.
					if (mService.getPayService().equals("先付费")) {
						intent.putExtra("IsFirstPay", 0);
					} else {
						intent.putExtra("IsFirstPay", 1);
					}
					
					startActivityForResult(intent, 0);
				}
			}
		} else if (v == mPriceImage) {
			Intent intent = new Intent(this, PriceIntroductionActivity.class);
			// mService is read here without a null check, so a tap before loading finishes depends
			// on it already being set.
			intent.putExtra("priceDesc", mService.getPriceDesc());
			startActivity(intent);
		} else if (v == mImage) {
			// The browser opens read-only (mCanDelete false) and only when a full-size image was
			// queued.
			if (mImgsUrl != null && mImgsUrl.size() > 0 ) {
				Intent intent = new Intent(this,
						ImageBrowserActivity.class);
				intent.putExtra("mCanDelete", false);
				intent.putExtra("photos", mImgsUrl);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.zoom_enter, 0);
			}

		}
	}

	private class LoadThread implements Runnable {
		@Override
		public void run() {
			ParseTool tool = new ParseTool();
			// The id is appended to the query string as-is, with no encoding.
			String url = "http://service.example/qpi/rest/goodsModuleInfo/getServiceGoodModule?goodsId=" + mServiceId;
			Log.i("url:" + url);
			try {
				InputStream inputStream = tool.getUrlDataOfGet(url, false);

				// mService is assigned on this worker thread and read by the handler only after
				// the message arrives.
				mService = tool.getServiceDetail(inputStream);
				if (mService == null) {
					// A parse that yields null is reported as a generic failure, not as a
					// connection error.
					mHandler.sendEmptyMessage(LOAD_FAIL);
				} else {
					mHandler.sendEmptyMessage(LOAD_SUCCESS);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOAD_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NOT_CONNECT_TO_SERVER);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOAD_FAIL);
			} catch (XmlPullParserException e) {
				mHandler.sendEmptyMessage(LOAD_FAIL);
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only the receiver that onCreate registered, and clears the field so it is
		// not unregistered twice.
		if (receiver != null) {  
			unregisterReceiver(receiver);  
			receiver = null;  
		}  
	}
	
}
