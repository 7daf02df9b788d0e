/*
 * Shows the details of one house listing that is fetched by record id. onCreate binds the views
 * and reads the intent extras. Every onResume starts a background task that downloads and parses
 * the record into mCurrentData; its onPostExecute then fills the text views and rebuilds an image
 * ViewPager from the listing's comma-separated picture paths. Taps on the map row open a map
 * screen with the record's coordinates, and the phone icon calls the shown contact. The right
 * button opens the edit screen, and returning from it sets isWrite, which changes the result code
 * sent back when the left button closes this screen.
 */
package com.talvifen.owner.ui.house;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.HouseRent;
import com.talvifen.model.OFile;
import com.talvifen.owner.ui.BaiduMapActivity;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class HouseSalesDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mapLayout = null;
	private TextView mTvTitle;
	private TextView mTvCommunityName;
	private TextView mTvUnitPrice;
	private TextView mTvSalesType;
	private TextView mTvReleaseTime;
	private TextView mTvHouseType;
	private TextView mTvHouseArea;
	private TextView mTvOrientation;
	private TextView mTvFloor;
	private TextView mTvBuildingType;
	private TextView mTvPeriod;
	private TextView mTvAddress;
	private TextView mTvHouseStats;
	private TextView mTvLightingStats;
	private TextView mTvDecorationStats;
	private TextView mTvSchoolDistrict;
	private TextView mTvSpecialAdvantage;
	private TextView mTvLookTime;
	private TextView mTvcontactName;
	private TextView mTvcontactPhone;
	/**
	 * Disabled when tapped and re-enabled in onResume, so repeated taps before the screen comes
	 * back start only one call.
	 */
	private ImageView mImgCall;
	/** 定义ImageLoader ，生命图片异步加载缓存对象 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Null until the first load succeeds; onPostExecute and the map click both check it before
	 * use.
	 */
	private HouseRent mCurrentData;

	// 新增属性
	private TextView mTvPropertyInhand, mTvPropertyName;
	private LinearLayout mRLsalehouse;

	private String mCurrentRecordId;
	/**
	 * 2 selects the sale layout (price plus suffix, sale-only section, property-in-hand label); 0
	 * and 1 pick the edit screen's type text.
	 */
	private int mCurrentRecordType;
	/**
	 * Raw string form of the record type, forwarded unchanged to the edit screen.
	 */
	private String mCurrentRecord;
	private String mCurrentChecked;
	/**
	 * Set once the edit screen (request code 200) returns and never reset, so it stays true for
	 * the rest of this screen's life.
	 */
	private boolean isWrite = false;
	private TextView mImageNum, mImagePosition;
	private ViewPager mImageViewPager;
	private ImageViewPager ImageAdapter;
	/**
	 * Pages shown by ImageAdapter; cleared and refilled in place on each successful load.
	 */
	private ArrayList<View> pageview;
	/**
	 * Indexed by position in the split picture-path string, not by page index, so slots for pieces
	 * without a dot stay null.
	 */
	private ImageView[] pageviewItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_sales_detail_layout);
		init();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.house_sales_title));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mCurrentChecked = getIntent().getStringExtra("checked");
		if (mCurrentChecked != null) {
			// The edit button on the right is shown only when the checked extra equals one of
			// these two status strings.
			if (mCurrentChecked.equals("未审核") || mCurrentChecked.equals("未通过")) {
				findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imageRight))
						.setVisibility(View.GONE);
				TextView mTvRight = (TextView) findViewById(R.id.textRight);
				mTvRight.setText("编辑");
				mTvRight.setVisibility(View.VISIBLE);
			}
		}
		mImageViewPager = (ViewPager) findViewById(R.id.viewPager);
		pageview = new ArrayList<View>();
		ImageAdapter = new ImageViewPager();
		mImageViewPager.setAdapter(ImageAdapter);
		mImageViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int selectedPos) {
						// Converts the 0-based page index to a 1-based label, e.g. the first page
						// shows "1".
						mImagePosition.setText("" + (selectedPos + 1));
					}

					@Override
					public void onPageScrolled(int position,
							float ratioOffset, int offsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		mImageNum = (TextView) findViewById(R.id.imagenum);
		mImagePosition = (TextView) findViewById(R.id.imageposition);
		mTvCommunityName = (TextView) findViewById(R.id.housesalesdetail_communityname);
		mTvUnitPrice = (TextView) findViewById(R.id.housesalesdetail_unitprice);
		mTvSalesType = (TextView) findViewById(R.id.housesalesdetail_salestype);
		mTvReleaseTime = (TextView) findViewById(R.id.housesalesdetail_releasetime);
		mTvHouseType = (TextView) findViewById(R.id.housesalesdetail_housetype);
		mTvHouseArea = (TextView) findViewById(R.id.housesalesdetail_housearea);
		mTvOrientation = (TextView) findViewById(R.id.housesalesdetail_orientation);
		mTvFloor = (TextView) findViewById(R.id.housesalesdetail_floor);
		mTvBuildingType = (TextView) findViewById(R.id.housesalesdetail_buildingtype);
		mTvPeriod = (TextView) findViewById(R.id.housesalesdetail_period);
		mTvAddress = (TextView) findViewById(R.id.housesalesdetail_address);
		mTvLookTime = (TextView) findViewById(R.id.looktime);
		mTvHouseStats = (TextView) findViewById(R.id.housesalesdetail_housestats);
		mTvLightingStats = (TextView) findViewById(R.id.housesalesdetail_lightingstats);
		mTvDecorationStats = (TextView) findViewById(R.id.housesalesdetail_decorationstats);
		mTvSchoolDistrict = (TextView) findViewById(R.id.housesalesdetail_schooldistrict);
		mTvSpecialAdvantage = (TextView) findViewById(R.id.housesalesdetail_specialadvantage);
		mTvcontactName = (TextView) findViewById(R.id.contact_name);
		mTvcontactPhone = (TextView) findViewById(R.id.contact_phone);
		mImgCall = (ImageView) findViewById(R.id.phone_call);
		mImgCall.setOnClickListener(this);
		// 新增属性
		mRLsalehouse = (LinearLayout) findViewById(R.id.salehouselayout);
		mTvPropertyInhand = (TextView) findViewById(R.id.housesalesdetail_propertyInhande);
		mTvPropertyName = (TextView) findViewById(R.id.housesalesdetail_propertyName);
		mapLayout = (LinearLayout) findViewById(R.id.map_layout);
		mapLayout.setOnClickListener(this);
		// 读详情id
		mCurrentRecordId = getIntent().getStringExtra("recordId");
		// The record type may arrive as an int extra or as a string extra under the same key. A
		// non-empty string wins and is parsed. If the stored value is a string, getIntExtra
		// returns the default 0.
		mCurrentRecordType = getIntent().getIntExtra("recordType", 0);
		mCurrentRecord = getIntent().getStringExtra("recordType");
		if (mCurrentRecord != null && !mCurrentRecord.equals("")) {
			// Integer.parseInt throws NumberFormatException on non-numeric text.
			mCurrentRecordType = Integer.parseInt(mCurrentRecord);
		}
		// No placeholder images, with caching in memory and on disk, EXACTLY scaling, and corners
		// rounded with a 20 px radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		Log.i("recordType", "显示type为：" + mCurrentRecord);
	}

	@Override
	public void onLeftClicked(View v) {
		Intent intent = new Intent(HouseSalesDetailActivity.this,
				HouseSalesPublicActivity.class);
		// After editing, the result code comes from the sales-type text: 0, 1 or 2 for the three
		// labels. Any other text sets no result. Without editing, the code is 3.
		if (isWrite) {
			if (mTvSalesType.getText().toString().equals("长租房")) {
				setResult(0, intent);
			} else if (mTvSalesType.getText().toString().equals("短租/日租房")) {
				setResult(1, intent);
			} else if (mTvSalesType.getText().toString().equals("产证在手")) {
				setResult(2, intent);
			}
		} else {
			setResult(3, intent);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the data reloads after returning from the edit screen or the
		// image browser.
		refreshData();
		mImgCall.setEnabled(true);
	}

	private void refreshData() {
		new LoadingHouseDetailTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class LoadingHouseDetailTask extends
			AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			InputStream in = null;
			int result = 0;
			String url = "http://api.example/qpi/rest/houseInfo/houseDetail?recordId="
					+ mCurrentRecordId;
			try {
				in = tool.getUrlDataOfGet(
						url, false);
				if (in != null) {
					mCurrentData = tool.getHouseDetail(in);
					result = 1;
				}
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
		protected void onPreExecute() {
			// Shown before the request starts; dismissed at the end of onPostExecute whether or
			// not data arrived.
			showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCurrentData != null) {
				mTvCommunityName.setText(mCurrentData.getProjectName());
				// Price type 1 uses the per-day format string and 2 the per-month one. Any other
				// value leaves the price text unchanged, unless the type-2 branch below overrides
				// it.
				switch (mCurrentData.getPriceType()) {
				case 1:
					mTvUnitPrice.setText(""
							+ getString(R.string.house_price_by_day,
									mCurrentData.getPrice()));
					break;
				case 2:
					mTvUnitPrice.setText(""
							+ getString(R.string.house_price_by_month,
									mCurrentData.getPrice()));
					break;
				}
				if (mCurrentRecordType == 2) {
					mTvUnitPrice.setText(mCurrentData.getPrice() + "万元");
					mRLsalehouse.setVisibility(View.VISIBLE);
					mTvPropertyInhand.setText(mCurrentData
							.getPropertyInhandeName());
					mTvPropertyName.setText(mCurrentData.getPropertyName());
				}
				// 为了记录区分房屋源类型
				switch (mCurrentRecordType) {
				case 2:
					mTvSalesType
							.setText(mCurrentData.getPropertyInhandeName());
					break;
				default:
					mTvSalesType.setText(mCurrentData.getRecordTypeName());
					break;
				}

				if (!PublicFunction.isStringNullOrEmpty(mCurrentData
						.getRaleaseTime())) {
					// 获取系统现年份
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					String date = sdf.format(new Date());
					// A value with at least three dash parts whose first part equals the current
					// year is shortened to its second and third parts, i.e. month-day. Any other
					// value is shown as it is.
					if (mCurrentData.getRaleaseTime().split("-").length > 2) {
						if (mCurrentData.getRaleaseTime().split("-")[0]
								.equals(date)) {
							mTvReleaseTime.setText(mCurrentData
									.getRaleaseTime().split("-")[1]
									+ "-"
									+ mCurrentData.getRaleaseTime()
											.split("-")[2]);
						} else {
							mTvReleaseTime.setText(mCurrentData
									.getRaleaseTime());
						}
					} else {
						mTvReleaseTime.setText(mCurrentData.getRaleaseTime());
					}
				}
				mTvHouseType.setText(mCurrentData.getRoomTypeName());
				mTvHouseArea.setText(mCurrentData.getHouseSize() + "平米");
				mTvOrientation.setText(mCurrentData.getOrientationName());
				// Shown as floor over total, e.g. 5 and 18 give "5/18".
				mTvFloor.setText(mCurrentData.getFloor() + "/"
						+ mCurrentData.getTotalFloors());
				mTvBuildingType.setText(mCurrentData.getHouseTypeName());
				mTvAddress.setText(mCurrentData.getBuildingAddress());
				// These optional fields show the "no info" string when null or empty.
				setDefaultIfNoInfo(mTvPeriod, mCurrentData.getBuildingYears());
				setDefaultIfNoInfo(mTvHouseStats, mCurrentData.getHouseDesc());
				setDefaultIfNoInfo(mTvLightingStats,
						mCurrentData.getHouseLighting());
				setDefaultIfNoInfo(mTvDecorationStats,
						mCurrentData.getHouseDecoration());
				setDefaultIfNoInfo(mTvSchoolDistrict,
						mCurrentData.getSchoolArea());
				setDefaultIfNoInfo(mTvSpecialAdvantage,
						mCurrentData.getAdvantage());
				setDefaultIfNoInfo(mTvLookTime, mCurrentData.getLookTime());
				mTvcontactName.setText(mCurrentData.getLinkMan());
				mTvcontactPhone.setText(mCurrentData.getLinkPhone());
				if (mCurrentData.getPicPath() != null) {
					// Each comma-separated piece that contains a dot becomes a page, and the text
					// before its first "|" is the image URL. For example, "a.jpg|x,b.png" gives
					// two pages loading "a.jpg" and "b.png", and a piece with no dot is skipped.
					String[] imageStr = mCurrentData.getPicPath().split(",");
					pageviewItem = new ImageView[imageStr.length];
					// Declared final so the click listeners below can capture it. Each entry has
					// type 2 and holds one URL, in page order.
					final ArrayList<OFile> imgsUrl=new ArrayList<OFile>();
					if (pageview != null) {
						pageview.clear();
						LayoutInflater inflater = LayoutInflater
								.from(HouseSalesDetailActivity.this);
						for (int i = 0; i < imageStr.length; i++) {
							if (imageStr[i].contains(".")) {
								View view = inflater.inflate(
										R.layout.image_item, null);
								pageviewItem[i] = (ImageView) view
										.findViewById(R.id.imgView);
								displayImage(
										imageStr[i].split("\\|")[0],
										pageviewItem[i]);
								OFile ofile=new OFile();
								ofile.setType(2);
								ofile.setFilePath(imageStr[i].split("\\|")[0]);
								imgsUrl.add(ofile);
								pageview.add(view);
							} 
						}
						// Listeners are attached after the first loop so each one sees the
						// complete list. A tap opens the image browser with every image, deletion
						// turned off, using request code 1.
						for (int i = 0; i < imageStr.length; i++) {
							if (pageviewItem[i] != null) {
								pageviewItem[i]
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (imgsUrl != null
														&& imgsUrl.size() > 0) {
													Intent intent = new Intent();
													intent.setClass(
															HouseSalesDetailActivity.this,
															ImageBrowserActivity.class);
													intent.putExtra(
															"mCanDelete",
															false);
													intent.putExtra("photos",
															imgsUrl);
													startActivityForResult(
															intent, 1);
													overridePendingTransition(
															R.anim.zoom_enter,
															0);
												}
											}
										});
							}
						}
						// notifyDataSetChanged, together with getItemPosition returning
						// POSITION_NONE, makes the pager drop and recreate every page.
						mImageNum.setText("" + pageview.size());
						ImageAdapter.notifyDataSetChanged();
					}
				}
			}
			dismissLoadingDialog();
		}

		/**
		 * Skips a null view; null or empty text becomes the "no info" resource.
		 */
		private void setDefaultIfNoInfo(TextView v, String str) {
			if (v != null) {
				if (PublicFunction.isStringNullOrEmpty(str)) {
					v.setText(R.string.house_info_noinfo);
				} else {
					v.setText(str);
				}
			}
		}
	}

	/**
	 * 把网络URL的图片加载到ImageView上
	 * 
	 * @param uri
	 *            网络图片的uri地址
	 * @param full_image
	 *            全屏的ImageView的对象
	 */
	private void displayImage(String uri, ImageView full_image) {
		// The callbacks only log, except that a successful load switches the view to FIT_XY so the
		// bitmap fills it.
		mImageLoader.displayImage(uri, full_image, options,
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
						if (loadedImage != null) {
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	public void onClick(View clickedView) {
		Intent intent = new Intent();
		// Opens the map only once data is loaded and both coordinates are non-empty. Latitude goes
		// under "extra_prefix2" and longitude under "extra_prefix".
		if (mapLayout == clickedView
				&& mCurrentData != null
				&& !PublicFunction.isStringNullOrEmpty(mCurrentData
						.getLatitude())
				&& !PublicFunction.isStringNullOrEmpty(mCurrentData
						.getLongitude())) {
			intent.setClass(HouseSalesDetailActivity.this,
					BaiduMapActivity.class);
			intent.putExtra("extra_prefix2",
					mCurrentData.getLatitude());
			intent.putExtra("extra_prefix", mCurrentData.getLongitude());
			intent.putExtra("name", mCurrentData.getProjectName());
			startActivity(intent);
		} else if (mImgCall == clickedView) {
			// Stays disabled until the next onResume. The CALL action dials directly, which needs
			// the CALL_PHONE permission, and the number is taken from the displayed text, trimmed.
			mImgCall.setEnabled(false);
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:"
					+ mTvcontactPhone.getText().toString().trim()));
			startActivity(intent);
		}
	}

	/**
	 * Sends the edit screen a "type" text chosen by record type (0 long-term, 1 short-term,
	 * anything else sale), along with the raw record-type string and the record id. It starts with
	 * request code 200 so onActivityResult can spot the return.
	 */
	public void onRightClicked(View view) {
		// 点击编辑按钮，会带当前的房屋信息
		Intent intent = new Intent();
		intent.setClass(this, HouseInfoActivity.class);
		Log.i("租房信息1", "mCurrentRecord：" + mCurrentRecord);
		if (mCurrentRecordType == 0) {
			intent.putExtra("type", getString(R.string.house_sale_public_long));
		} else if (mCurrentRecordType == 1) {
			intent.putExtra("type", getString(R.string.house_sale_public_short));
		} else {
			intent.putExtra("type",
					getString(R.string.house_sale_public_sales));
		}
		intent.putExtra("recordType", mCurrentRecord);
		intent.putExtra("recordId", mCurrentRecordId);
		if (mCurrentRecordType == 0) {
			intent.putExtra("type", getString(R.string.house_sale_public_long));
		}
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requstCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requstCode, resultCode, intent);
		// Any return from the edit screen counts as a write, whatever its result code.
		if (requstCode == 200) {
			isWrite = true;
		}
	}

	/**
	 * Serves the prebuilt views in pageview rather than inflating them here. getItemPosition
	 * always answers POSITION_NONE because pageview is refilled in place and old pages must not be
	 * reused.
	 */
	private class ImageViewPager extends PagerAdapter {

		@Override
		public int getCount() {
			return pageview.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Attaches the prebuilt view for this position and returns it as the key, which
		 * isViewFromObject compares by identity. destroyItem detaches the same view.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageview.get(position));
			return pageview.get(position);
		}
	}
}
