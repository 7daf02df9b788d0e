/*
 * Downloads the details of one building project from a web service and shows them as text fields,
 * a cover image and a horizontal gallery of captioned pictures. The project id comes from the
 * launching intent. The background task stores the parsed record in the shared building field, and
 * setData then copies it into the views. The gallery adapter reads the same gpath and gshuo lists
 * that setData fills, so adding to those lists and notifying the adapter is enough to refresh the
 * gallery. Tapping the cover opens a browser over every picture path collected in mImgsUrl, and
 * tapping the phone icon starts a call.
 */
package com.talvifen.owner.ui.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.model.HouseLeaseInfo;
import com.talvifen.model.OFile;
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
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class BuildingShowDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String projectId;

	private TextView mTvBuildingName, mTvSellStats, mTvAveragePrice, mTvHouseArea,
					 mTvDiscount, mTvOpenTime, mTvDealTime, mTvBuildingAddress,
					 mTvBuildingType, mTvPropertyType, mTvDecoration, mTvPropertyYear,
					 mTvLoopConfig, mTvPlotRatio, mTvGreenRatio, mTvUserNum,
					 mTvBuildingStats, mTvCoveredArea, mTvBuildingArea, mTvProjProgress,
					 mTvPropertyName, mTvDeveloper, mTvInvestors, mTvSalesAddress;

	private ImageView mTvPhone;
	private TextView mTvTitle;
	private ArrayList<OFile> mImgsUrl;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int width;
	private ImageView image;
	private Gallery gallery;
	private ArrayList<String> gpath;
	private ArrayList<String> gshuo;
	private ImageAdapter ia;

	private HouseLeaseInfo building = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.building_show_detail_layout);

		// A missing extra leaves projectId null, and string concatenation then puts the text
		// "null" into the request URL.
		projectId = getIntent().getStringExtra("projectId");

		// initData runs before init, which is safe because onPostExecute is posted to the main
		// thread and only runs after onCreate has returned. By then init has bound every view and
		// created the gallery lists that setData writes to. Only onPreExecute runs at once, inside
		// execute(), to show the loading dialog.
		initData();
		init();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_btn_location));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

		mTvPhone = (ImageView) findViewById(R.id.phone_number);
		mTvPhone.setOnClickListener(this);

		gpath = new ArrayList<String>();
		gshuo = new ArrayList<String>();

		mTvBuildingName = (TextView) findViewById(R.id.buildingdetail_buildname);
		mTvSellStats = (TextView) findViewById(R.id.buildingdetail_sellstats);
		mTvAveragePrice = (TextView) findViewById(R.id.buildingdetail_averageprice);
		mTvHouseArea = (TextView) findViewById(R.id.buildingdetail_housearea);
		mTvDiscount = (TextView) findViewById(R.id.buildingdetail_discount);
		mTvOpenTime = (TextView) findViewById(R.id.buildingdetail_opentime);
		mTvDealTime = (TextView) findViewById(R.id.buildingdetail_dealtime);
		mTvBuildingAddress = (TextView) findViewById(R.id.buildingdetail_buildingaddress);
		mTvBuildingType = (TextView) findViewById(R.id.buildingdetail_buildingtype);
		mTvPropertyType = (TextView) findViewById(R.id.buildingdetail_propertytype);
		mTvDecoration = (TextView) findViewById(R.id.buildingdetail_decoration);
		mTvPropertyYear = (TextView) findViewById(R.id.buildingdetail_propertyyear);
		mTvLoopConfig = (TextView) findViewById(R.id.buildingdetail_loopconfig);
		mTvPlotRatio = (TextView) findViewById(R.id.buildingdetail_plotratio);
		mTvGreenRatio = (TextView) findViewById(R.id.buildingdetail_greenratio);
		mTvUserNum = (TextView) findViewById(R.id.buildingdetail_usernum);
		mTvBuildingStats = (TextView) findViewById(R.id.buildingdetail_buildingstats);
		mTvCoveredArea = (TextView) findViewById(R.id.buildingdetail_coveredarea);
		mTvBuildingArea = (TextView) findViewById(R.id.buildingdetail_buildingarea);
		mTvProjProgress = (TextView) findViewById(R.id.buildingdetail_projprogress);
		mTvPropertyName = (TextView) findViewById(R.id.buildingdetail_propertyname);
		mTvDeveloper = (TextView) findViewById(R.id.buildingdetail_developer);
		mTvInvestors = (TextView) findViewById(R.id.buildingdetail_investors);
		mTvSalesAddress = (TextView) findViewById(R.id.buildingdetail_salesaddress);

		mImgsUrl = new ArrayList<OFile>();
		// With null placeholders, a view shows nothing while a picture is loading, when its URI is
		// empty, or when loading fails. Loaded pictures are cached in memory and on disk, scaled
		// exactly to the view, and drawn with corners rounded by 20 px.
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

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(this);

		gallery = (Gallery) findViewById(R.id.gallery);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		// The left margin becomes negative, half the screen width plus 60 dp, which pulls the
		// gallery's left edge off screen. For example, on a 1080 px screen at density 3 the margin
		// is -(540 + 180) = -720 px. The other three margins keep their values from the layout.
		mlp.setMargins(- ((metrics.widthPixels / 2) + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics)),
				mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		// The adapter keeps references to gpath and gshuo, not copies, so entries that setData
		// adds later appear once it calls notifyDataSetChanged.
		ia = new ImageAdapter(this, gpath, gshuo);
		gallery.setAdapter(ia);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Toast.makeText(
						BuildingShowDetailActivity.this,
						"点击了第" + (position + 1) + "张图片",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initData() {
		DownBuildingDetailTask task = new DownBuildingDetailTask();
		task.execute();
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	/**
	 * Runs only after a successful download, so building is non-null here.
	 */
	private void setData() {

		// The picture path is a comma-separated list. For example, "x.jpg,y.jpg" shows x.jpg as
		// the cover and puts two type-2 entries into mImgsUrl. When the path is null or empty,
		// mImgsUrl stays empty and tapping the cover does nothing.
		String path = building.getPicturePath();
		if(!PublicFunction.isStringNullOrEmpty(path)){
			String[] array = path.split(",");
			displayImage(array[0], image);

			for (String str : array) {
				OFile file = new OFile();
				file.setType(2);
				file.setFilePath(str);
				mImgsUrl.add(file);
			}
		}

		mTvBuildingName.setText(building.getProjectName());
		// A null or empty rent type falls back to a fixed placeholder text.
		if (building.getRentType() != null && !building.getRentType().equals("")) {
			mTvSellStats.setText(building.getRentType());
		} else {
			mTvSellStats.setText("待定");
		}
		// A monthly price of exactly 0 is treated as having no price and shows a fixed text. Any
		// other value is formatted through the house_price_by_ping string resource.
		if (building.getPriceByMonth() == 0) {
			mTvAveragePrice.setText("暂无定价");
		} else {
			mTvAveragePrice.setText(""
					+ getString(R.string.house_price_by_ping, building.getPriceByMonth()));
		}
		// Concatenating with "" turns the house size into text before it is displayed.
		mTvHouseArea.setText("" + building.getHouseSize());
		mTvDiscount.setText(building.getDiscount());
		mTvOpenTime.setText(building.getOpenTime());
		mTvDealTime.setText(building.getTradeTime());
		mTvBuildingAddress.setText(building.getAddress());
		mTvBuildingType.setText(building.getBuildingType());
		mTvPropertyType.setText(building.getPropertyType());
		mTvDecoration.setText(building.getDecorationStandard());
		mTvPropertyYear.setText(building.getPropertyRight());
		mTvLoopConfig.setText(building.getAroundConfig());
		mTvPlotRatio.setText(building.getFloorAreaRatio());
		mTvGreenRatio.setText(building.getGreeningRate());
		mTvUserNum.setText(building.getPlanningUsers());
		mTvBuildingStats.setText(building.getFloorCondition());
		mTvCoveredArea.setText(building.getLandArea());
		mTvBuildingArea.setText(building.getBuildCountArea());
		mTvProjProgress.setText(building.getProjectSchedule());
		mTvPropertyName.setText(building.getPropertyEnterprise());
		mTvDeveloper.setText(building.getProjectDeveloper());
		mTvInvestors.setText(building.getProjectInvestors());
		mTvSalesAddress.setText(building.getSalesAddr());

		// apartments is a comma-separated list of "path|caption" entries, e.g.
		// "a.jpg|Hall,b.jpg|Bed" gives paths [a.jpg, b.jpg] and captions [Hall, Bed]. An entry
		// with no caption after '|' gets an empty caption: split() drops trailing empty strings, so
		// "a.jpg|" has no index 1.
		if(!PublicFunction.isStringNullOrEmpty(building.getApartments())){
			Log.i("显示图片",building.getApartments());
			String[] ss=building.getApartments().split(",");
			for(String st:ss){
				Log.i("显示图片1", st);
				Log.i("显示图片2", st.split("\\|")[0]);
				Log.i("显示图片2", st.split("\\|").length > 1 ? st.split("\\|")[1] : "");
				gpath.add(st.split("\\|")[0]);
				gshuo.add(st.split("\\|").length > 1 ? st.split("\\|")[1] : "");
			}
			// Paths and captions are always added in pairs, so the two lists stay the same length
			// and the adapter can index both by the same position.
			ia.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This re-enables the phone icon that onClick disables when it starts a call. Until then,
		// further taps on it are ignored.
		mTvPhone.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads a URL into the given view with the shared options. It is used both for the cover and
	 * for every gallery item.
	 */
	private void displayImage(String htpUrl, ImageView full_image) {
		imageLoader.displayImage(htpUrl, full_image, options, new ImageLoadingListener() {
		    @Override
		    public void onLoadingStarted(String imageUri, View view) {
		    	Log.i("onLoadingStarted imageUri:" + imageUri);
		    }
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    	((ImageView) view).setImageBitmap(null);
		    	Log.i("onLoadingFailed imageUri:" + imageUri);
		    }
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    }
		    @Override
		    public void onLoadingCancelled(String imageUri, View view) {
		    }
		});
	}

	@Override
	public void onClick(View v) {

		// One intent object is filled differently depending on which view was tapped. Taps on
		// other views build it but never start it.
		Intent intent = new Intent();
		if(mTvPhone == v){
			mTvPhone.setEnabled(false);
			intent.setAction(Intent.ACTION_CALL);
			// The number comes from a resource and is trimmed before it is placed in the tel: URI
			// for ACTION_CALL.
			intent.setData(Uri.parse("tel:" + getString(com.baidu.navisdk.R.id.bnav_rg_location_layout).trim()));
			startActivity(intent);
		}else if(image == v){
			if (mImgsUrl != null && mImgsUrl.size() > 0) {
				intent.setClass(this, ImageBrowserActivity.class);
				// The browser gets every collected picture with deleting turned off, and it is
				// started for result with request code 1.
				intent.putExtra("mCanDelete", false);
				intent.putExtra("photos", mImgsUrl);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.zoom_enter, 0);
			}
		}
	}

	/**
	 * Gallery adapter that pairs each picture path in ipath with the caption at the same index in
	 * arr. getItem and getItemId both return just the position.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private ArrayList<String> ipath;
		private ArrayList<String> arr;
		public ImageAdapter(Context c, ArrayList<String> ip, ArrayList<String> ar) {
			context = c;
			layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.ipath = ip;
			this.arr = ar;
		}
		public int getCount() {
			return ipath.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are not recycled: a new item view is inflated every time
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.pic_text_layout,
						null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each call starts a new load of the picture at this position through displayImage.
			displayImage(ipath.get(position), viewHolder.image);
			viewHolder.text.setText(arr.get(position));
			return convertView;
		}
	}

	/**
	 * Holds the picture and caption views of one gallery item and is attached to that item view as
	 * its tag.
	 */
	private class ViewHolder {

		private ImageView image;
		private TextView text;
	}

	/**
	 * Fetches and parses the project record off the main thread and reports 1 for success or 0 for
	 * failure. A null parse result or any of the four caught exceptions gives 0, which shows a
	 * load-failure toast instead of calling setData.
	 */
	private class DownBuildingDetailTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... arg0) {
			int result;
			try {
				ParseTool tool = new ParseTool();
				String url = "http://owner-service.example/qpi/rest/projectInfo/projectShowDetail?projectId="
						+ projectId;
				Log.i("download building detail url:" + url);
				InputStream urlDataOfGet = tool.getUrlDataOfGet(url, false);
				// building is written on the background thread here and read on the main thread in
				// setData, which is only reached after this method returns 1.
				building = tool.getBuildingDetail(urlDataOfGet);
				if(building != null){
					result = 1;
				}else{
					result = 0;
				}
				Log.i("download building detail result:" + result);
			} catch (ClientProtocolException e) {
				result = 0;
				Log.i("download building detail exception:" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				result = 0;
				Log.i("submit building detail exception:" + e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				result = 0;
				Log.i("submit building detail exception:" + e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				result = 0;
				Log.i("submit building detail exception:" + e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog shown in onPreExecute is dismissed before either outcome is handled, so
			// it also closes on failure.
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result.intValue() == 1) {
				setData();
			} else {
				showCustomToast(R.string.load_fail);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.download_building_detail_request));
		}
	}
}
