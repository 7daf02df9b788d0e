/*
 * A fragment showing a paged, pull-to-refresh list of services for the project id kept in
 * preferences. Each row is a colored label plus a full-width thumbnail that opens
 * ServiceDetailActivity. mCurrPage is the shared paging state: pull-down resets it to 1 and
 * pull-up increments it. LoadGoodsThread reads it to build the request, then its onPostExecute
 * replaces mGoods on page 1, appends otherwise, and steps the counter back when a later page comes
 * back empty. The view is built once and kept in rootView, and when no user account is stored a
 * receiver that finishes the host activity on the not_choose_login broadcast lives until
 * onDestroy.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public class BackHomeFrag extends BaseFrag implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Screen width in pixels, set in init; it sets the label width (a third) and the image height
	 * (two fifths of it).
	 */
	private int width;
	/**
	 * 1-based page number sent as pageNum; onPostExecute lowers it again when a later page yields
	 * nothing.
	 */
	private int mCurrPage = 1;

	private Activity activity;

	private List<goodsBeans> mGoods;
	private PullToRefreshListView mPListView;
	private BaseAdapter mAdapter;
	private ListView mListView;
	private MyBroadcastReceiver receiver;

	private View rootView;
	private Context mContext;

	private ImageView image1, image2, image3;

	private TextView title;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();

		// The receiver is registered only while no account is stored, so receiver stays null
		// otherwise and onDestroy can tell whether to unregister.
		if (PublicFunction.isStringNullOrEmpty(PublicFunction.getPrefString(
				"userAccount", ""))) {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("not_choose_login");
			receiver = new MyBroadcastReceiver();
			activity.registerReceiver(receiver, intentFilter);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates, wires up and starts a load; later calls, such as after the
		// fragment's view is recreated, return the same view and data without reloading.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.back_home_layout, null);
			init(rootView);
			refreshData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached view can still be attached to its old container, and Android throws when a view
		// that already has a parent is added again, so it is detached first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void init(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		mContext = mContext == null ? getActivity() : mContext;
		title = (TextView) view.findViewById(R.id.tvTitle);
		title.setText("便民服务");
		view.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mGoods = new ArrayList<goodsBeans>();
		mPListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		mPListView.setScrollLoadEnabled(true);
		mPListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Resetting to 1 makes onPostExecute clear mGoods before adding, so a
						// pull-down replaces the whole list.
						mCurrPage = 1;
						LoadGoodsThread task = new LoadGoodsThread();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The counter is advanced before the request so the task asks for the next
						// page; after page 2 is shown, this sends pageNum=3.
						++mCurrPage;
						LoadGoodsThread task = new LoadGoodsThread();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				});
		mListView = mPListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);

		mListView.setAdapter(mAdapter = new GoodsAdater(mGoods, this
				.getActivity()));

	}


	@SuppressLint("NewApi")
	private void refreshData() {
		// The first load uses whatever mCurrPage holds, which is 1 at creation.
		LoadGoodsThread task = new LoadGoodsThread();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private class GoodsAdater extends BaseAdapter {
		private ImageLoader mImageLoader;
		private DisplayImageOptions mOptions;

		private List<goodsBeans> mData;

		private Context mContext;
		private int[] colors = {R.drawable.yvanyang_backhome_blue,
				R.drawable.yvanyang_backhome_orange,
				R.drawable.yvanyang_backhome_red };
		public GoodsAdater(List<goodsBeans> data, Context context) {
			mImageLoader = ImageLoader.getInstance();
			mData = data;
			mContext = context;
			mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final goodsBeans good;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.servicelist_item, null);
				holder = new ViewHolder();

				holder.nameText = (TextView) convertView
						.findViewById(R.id.service_text);
				holder.pictureImage = (ImageView) convertView
						.findViewById(R.id.service_picture);
				int colorId = position % colors.length;
				Log.e("colorId", colorId + "");
				// Each label is a third of the screen wide, e.g. 360 px on a 1080 px screen; this
				// is set only when the row is first inflated, since a recycled row keeps it.
				holder.nameText
						.setWidth(width / 3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			good = mData.get(position);
			// Label background depends on the appointment flag
			if(good.getNeedAppointment()!=null && !good.getNeedAppointment().equals("")){
				// A flag of "0" gives orange and "1" gives blue; any other non-empty value, and a
				// null or empty flag, give red.
				if (good.getNeedAppointment().equals("0")) {
					holder.nameText.setBackgroundResource(R.drawable.yvanyang_backhome_orange);
				}else if (good.getNeedAppointment().equals("1")) {
					holder.nameText.setBackgroundResource(R.drawable.yvanyang_backhome_blue);
				}else{
					holder.nameText.setBackgroundResource(R.drawable.yvanyang_backhome_red);
				}
			}else{
				holder.nameText.setBackgroundResource(R.drawable.yvanyang_backhome_red);
			}
			holder.nameText.setText(good.getGoodsName());
			// The thumbnail path from getThumbnailUrl is appended to the service base URL;
			// mOptions has the loader cache the image in memory and on disk and draw it with
			// rounded corners.
			displayImage("http://owner-service.example/qpi/"
					+ PublicFunction.getThumbnailUrl(good.getGoodsUrl(), 2),
					holder.pictureImage);
			// Only the image is clickable, as the list's own item click handler does nothing; the
			// goods id is passed to ServiceDetailActivity under the service key.
			holder.pictureImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("service", good.getGoodsId());
					intent.setClass(mContext, ServiceDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int arg0) {
			return mData.get(arg0);
		}

		public int getCount() {
			return mData.size();
		}

		/**
		 * Both the success and the failure callback resize the image view to full width and two
		 * fifths of that in height, e.g. 1080 by 432 px; on failure a placeholder drawable is also
		 * set as its background.
		 */
		private void displayImage(String url, ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions,
					new ImageLoadingListener() {

						public void onLoadingStarted(String imageUri, View view) {
							com.talvifen.util.Log
									.i("onLoadingStarted imageUri:" + imageUri);
						}

						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							com.talvifen.util.Log
									.i("onLoadingFailed imageUri:" + imageUri);
							ImageView imageView = ((ImageView) view);
							imageView.setLayoutParams(new FrameLayout.LayoutParams(
									width, width * 2 / 5));
							imageView.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.zhongjian_homekeeper_normal_display));
						}

						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							com.talvifen.util.Log
									.i("onLoadingComplete imageUri:" + imageUri);
							ImageView imageView = ((ImageView) view);
							imageView.setLayoutParams(new FrameLayout.LayoutParams(
									width, width * 2 / 5));
						}

						public void onLoadingCancelled(String imageUri,
								View view) {
							com.talvifen.util.Log
									.i("onLoadingCancelled imageUri:"
											+ imageUri);
						}

					});
		}

		class ViewHolder {
			private TextView nameText;
			private ImageView pictureImage;
		}

	}

	public void onClick(View v) {

	}


	private class LoadGoodsThread extends
			AsyncTask<Void, Void, List<goodsBeans>> {

		@Override
		protected List<goodsBeans> doInBackground(Void... arg0) {
			List<goodsBeans> goodsList = null;
			ParseTool tool = new ParseTool();
			// The project id comes from preferences and is URL-encoded into the query; the page
			// size is fixed at 10.
			String ids=PublicFunction.getPrefString("default_project_id", "");
			Log.e("ids", ids);
			String url;


			try {
				url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getServicePm?projectId="+URLEncoder.encode(ids, "UTF-8")+"&perSize=10&pageNum="
						+ mCurrPage;

				InputStream response = tool.getUrlDataOfGet(url, false);
				
				goodsList= tool.getBackHomeList(response);


			} catch (ClientProtocolException e1) {
				// Any failure leaves goodsList null, which onPostExecute treats as an empty page.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}

			return goodsList;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Every load, including pull refreshes, shows the loading dialog, so onPostExecute
			// always dismisses it.
			showLoadingDialog(getString(R.string.loading));
		}

		@Override
		protected void onPostExecute(List<goodsBeans> goods) {
			super.onPostExecute(goods);

			dismissLoadingDialog();

			// Both refresh states are ended because the task does not know whether a pull-down or
			// a pull-up started it.
			mPListView.onPullDownRefreshComplete();

			mPListView.onPullUpRefreshComplete();
			// Page 1 is cleared even when the result is null or empty, so a pull-down that returns
			// nothing leaves the list empty.
			if (mCurrPage == 1) {
				mGoods.clear();
			}

			if (goods != null && goods.size() > 0) {

				mGoods.addAll(goods);


			}
			// A failed or empty later page steps the counter back so that the next pull-up
			// requests the same page again.
			if ((goods == null || goods.size() == 0) && mCurrPage > 1) {
				// Example: with pages 1 and 2 shown, a pull-up sets 3; if page 3 comes back empty
				// the counter returns to 2 and the rows already shown stay.
				--mCurrPage;
			}
			com.talvifen.util.Log.i("mGoods.size():" + mGoods.size());
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// receiver is non-null only when onCreate registered it, and nulling it keeps a later call
		// from unregistering twice.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}

	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes the hosting activity for any not_choose_login broadcast; the intent's
			// contents are ignored.
			activity.finish();
		}
	}

}
