/*
 * Shows one seller's detail page for the business id passed under "extra_prefix". onCreate only
 * binds views; every onResume starts LoadAroundBusinessTask, which fetches and parses the seller
 * off the main thread into mBusiness. onPostExecute then always calls initData to fill the views
 * from it. The clickable rows handled by onLayoutClicked open a map, a phone call, a description
 * page or the comment list, each driven by the loaded mBusiness.
 */
package com.talvifen.owner.ui.property;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.AroundBusiness;
import com.talvifen.owner.ui.BaiduMapActivity;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.neighborhood.CommentListActivity;
import com.talvifen.owner.ui.neighborhood.StarsLayout;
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

import org.xmlpull.v1.XmlPullParserException;

public class AroundBusinessDetailActivity extends BaseActivity {

	private TextView mTitle;
	private String mBusinessId;
	private TextView mName;
	private TextView mPhone;
	private TextView mAddress;
	private ImageView mPicture;
	private TextView mTvPerConsumption;
	private LinearLayout mLableLayout;
	private StarsLayout mStarsLayout;
	/**
	 * Written by the background task and read on the main thread once onPostExecute runs. It stays
	 * null until a load returns a seller, and initData and most clicks do nothing while it is
	 * null.
	 */
	private AroundBusiness mBusiness;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private TextView mTvReviews;
	private LinearLayout mImageTextLayout;
	private LinearLayout mPhoneLayout;

	/**
	 * Request code used when opening the comment list; its value is 257.
	 */
	private final int VIEW_COMMENTS = 0x0101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_business_detail);
		mBusinessId = getIntent()
				.getStringExtra("extra_prefix");
		init();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.tvTitle);
		if (mTitle != null) {
			mTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_hud_enter));
		}
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mName = (TextView) findViewById(R.id.name);
		mAddress = (TextView) findViewById(R.id.address);
		mPhone = (TextView) findViewById(R.id.phone_number);
		mPicture = (ImageView) findViewById(R.id.picture);
		mTvPerConsumption = (TextView) findViewById(R.id.perConsumption);
		mLableLayout = (LinearLayout) findViewById(R.id.lable_layout);
		mStarsLayout = (StarsLayout) findViewById(R.id.starLayout);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		mImageLoader = ImageLoader.getInstance();
		mTvReviews = (TextView) findViewById(R.id.reviews);
		mImageTextLayout = (LinearLayout) findViewById(R.id.imageTextLayout);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
	}

	private void initData() {
		// Called after every load, including failed ones; a null mBusiness leaves the views as
		// they were.
		if (mBusiness != null) {
			String url = mBusiness.getImageUrl();
			if (!PublicFunction.isStringNullOrEmpty(url)) {
				url = "http://api.example/qpi/"
						+ PublicFunction.getThumbnailUrl(url);
				displayImage(url, mPicture);
			} else {
				mPicture.setImageBitmap(null);
			}
			mName.setText(mBusiness.getBusinessName());
			mAddress.setText(mBusiness.getAddress());
			mPhone.setText(mBusiness.getPhone());
			mTvPerConsumption.setText("￥"
					+ mBusiness.getPerConsumption() + "/" + getString(R.string.people));
			mStarsLayout.setScore(mBusiness.getScore());
			// The review line is the localized heading, followed by the count and its unit string
			// in parentheses.
			mTvReviews.setText(getString(R.string.user_reviews) + "("
					+ mBusiness.getReviewNumber() + getString(R.string.tiao) + ")");
			String lables = mBusiness.getLable();
			if (!PublicFunction.isStringNullOrEmpty(lables)) {
				// Cleared before refilling because every resume reloads and calls initData again,
				// which would otherwise stack duplicate label chips.
				mLableLayout.removeAllViews();
				String[] services = lables.split("\\|");
				if (services.length > 0) {
					for (int i = 0; i < services.length; i++) {
						View view = LayoutInflater.from(this).inflate(
								R.layout.support_service, null);
						TextView textView = (TextView) view
								.findViewById(R.id.name);
						textView.setText(services[i]);
						mLableLayout.addView(view);
					}
				}
			}
			// The image-text row is enabled only when the seller has a description, since that row
			// opens the description in WebViewActivity.
			if (PublicFunction.isStringNullOrEmpty(mBusiness.getDescription())) {
				mImageTextLayout.setEnabled(false);
			} else {
				mImageTextLayout.setEnabled(true);
			}
		}
	}

	private void refreshData() {
		LoadAroundBusinessTask task = new LoadAroundBusinessTask();
		task.execute();
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	public void onLayoutClicked(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.addressLayout:
				if (mBusiness != null) {
					// A coordinate of exactly 0 is treated as unset, so both must be nonzero to
					// open the map. Longitude goes under "extra_prefix" and latitude under
					// "extra_prefix2".
					if (mBusiness.getLongitude() != 0
							&& mBusiness.getLatitude() != 0) {
						intent = new Intent(this, BaiduMapActivity.class);
						intent.putExtra("extra_prefix", mBusiness.getLongitude());
						intent.putExtra("extra_prefix2", mBusiness.getLatitude());
						intent.putExtra("name", mBusiness.getBusinessName());
						startActivity(intent);
					} else {
						showCustomToast("商家未设置经纬度");
					}
				}
				break;
			case R.id.phoneLayout:
				// ACTION_CALL places the call directly, which needs the CALL_PHONE permission, and
				// it uses whatever number the phone text view currently shows.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ mPhone.getText().toString()));
				startActivity(intent);
				break;
			case R.id.imageTextLayout:
				if (mBusiness != null) {
					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("extra_prefix",
							mBusiness.getDescription());
					startActivity(intent);
				}
				break;
			case R.id.commentLayout:
				if (mBusiness != null) {
					intent = new Intent(this, CommentListActivity.class);
					intent.putExtra("extra_prefix",
							mBusiness.getBusinessId());
					intent.putExtra("type", 1);
					// Passes type 1 together with the seller id. On return, onResume reloads the
					// detail, which refreshes the review count.
					startActivityForResult(intent, VIEW_COMMENTS);
				}
				break;
		}
	}

	/**
	 * Uses the same image options as the list thumbnails; a failed load is only logged and leaves
	 * the view as it is.
	 */
	private void displayImage(String imageUri, ImageView view) {
		mImageLoader.displayImage(imageUri, view, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						Log.i("onLoadingFailed imageUri:" + imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:" + imageUri);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the page current after returning from the comments or
		// other screens, at the cost of one network request each time.
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class LoadAroundBusinessTask extends AsyncTask<Void, Void, Integer> {

		// Result codes: 1 = loaded, -1 = connection error, 0 = failure
		@Override
		protected Integer doInBackground(Void... params) {
			int responseResult = 0;
			ParseTool pt = new ParseTool();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			String url = "http://api.example/qpi/rest/crmManageSellerInfo/getSellerDetail?projectId=" + projectId + "&sellerId="+ mBusinessId;
			Log.i("url:" + url);
			try {
				InputStream is = pt.getUrlDataOfGet(url, false);
				// Any return without an exception counts as 1; initData itself guards against a
				// null mBusiness.
				mBusiness = pt.getAroundBusiness(is);
				responseResult = 1;
			} catch (IOException e) {
				e.printStackTrace();
				responseResult = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				responseResult = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				responseResult = 0;
			}
			return responseResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 2) {
				showCustomToast(getString(R.string.no_data));
			} else if (result == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			} else if (result == 0) {
				showCustomToast(getString(R.string.select_fail));
			}
			// initData runs whatever the result, so a failed reload keeps showing the previously
			// loaded seller.
			initData();
		}
	}
}
