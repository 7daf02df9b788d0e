/*
 * Shows a pull-to-refresh list of businesses for a goods id that arrives as an intent extra, and
 * lets the user open the dialer for any entry. onCreate stores that id in shared preferences, and
 * LoadMarketsThread reads it back on a pool thread, fetches and parses the list, then on the main
 * thread copies it into mMarkets, the same list object MarketAdater renders. The first load and
 * both pull directions send the same full request, so there is no paging. initView must run before
 * refreshData because the task's completion touches mPListView and mAdapter.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.AroundBusiness;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AllMarketActivity extends BaseActivity{
	private PullToRefreshListView mPListView;
	private ListView mListView;
	private List<AroundBusiness> mMarkets;
	private BaseAdapter mAdapter;

	private Context mContext = AllMarketActivity.this;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_choice_layout);
		Intent intent=getIntent();
		String mGoodsId=intent.getStringExtra("goodsId");
		Log.e("mGoodsId", "=="+mGoodsId);
		// The background task reads the id back from this preference key rather than from a field,
		// so it has to be written before refreshData starts the first load.
		PublicFunction.setPrefString("user_goods_id", mGoodsId);
		
		initView();
		refreshData();
		
	}
	@SuppressLint("NewApi")
	private void refreshData() {
		// The dialog is shown only for this first load; pull refreshes start tasks without it,
		// which is why onPostExecute dismisses it only if it is still showing.
		showLoadingDialog(getString(R.string.loading));
		LoadMarketsThread task = new LoadMarketsThread();
		// The thread pool executor lets a load start while another task is still running, rather
		// than queueing behind it on AsyncTask's serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void onLeftClicked(View v) {
		finish();
	}

	private void initView() {
		mMarkets = new ArrayList<AroundBusiness>();
		mPListView = (PullToRefreshListView) findViewById(R.id.list_category);
		mListView = mPListView.getRefreshableView();
		mListView.setDividerHeight(0);
		// The adapter holds mMarkets by reference, so the task's clear/addAll on this list
		// followed by notifyDataSetChanged is how new rows reach the screen.
		mListView.setAdapter(mAdapter = new MarketAdater(mMarkets, this));
		mPListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@SuppressLint("NewApi")
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LoadMarketsThread task = new LoadMarketsThread();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@SuppressLint("NewApi")
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends the same request as pull-down; nothing tracks a page here.
				LoadMarketsThread task = new LoadMarketsThread();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
	/**
	 * Binds each AroundBusiness to a row showing name, address and phone, with a button that opens
	 * the dialer for that phone number.
	 */
	private class MarketAdater extends BaseAdapter {
		private DisplayImageOptions mOptions;
		private List<AroundBusiness> mData;

		private Context mContext;

		public MarketAdater(List<AroundBusiness> data, Context context) {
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
			final AroundBusiness market;

			// Rows are recycled: views are looked up once and cached in a ViewHolder tag, while
			// text and the click listener are rebound on every call, so a reused row never keeps a
			// previous position's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_market_item, null);
				holder = new ViewHolder();

				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.descriptionText = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.btnBuy=(Button) convertView
						.findViewById(R.id.phone);
				holder.telnumText=(TextView) convertView
						.findViewById(R.id.telNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			market = mData.get(position);
			holder.nameText.setText(market.getBusinessName());
			holder.descriptionText.setText(market.getAddress());
			holder.telnumText.setText(market.getPhone());
			holder.btnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The listener captures this position's final market; ACTION_DIAL only fills
					// in the dialer and does not place the call.
					Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+market.getPhone()));
					intentTel .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 startActivity(intentTel);
					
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
		class ViewHolder {
			private TextView nameText;
			private TextView descriptionText;
			private Button btnBuy;
			private TextView telnumText;		
		}

	}

	private class LoadMarketsThread extends
	AsyncTask<Void, Void, List<AroundBusiness>> {
		private List<AroundBusiness> serviceList;

		@Override
		protected List<AroundBusiness> doInBackground(Void... arg0) {
			InputStream input=null;
			ParseTool tool = new ParseTool();
			String url = null;
			// The id is URL-encoded so characters such as spaces or & cannot break the query
			// string.
			String shopId=PublicFunction.getPrefString("user_goods_id", "");
			try {
				url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getGbShops?goodsId="+URLEncoder.encode(shopId, "UTF-8");
				Log.e("url:", "地址"+url);
				 input = tool.getUrlDataOfGet(url, false);
				
				serviceList = tool.getAdapterSellerList(input);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}

			return serviceList;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(List<AroundBusiness> result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// Both refresh states are ended whichever direction started the load, since the task
			// does not know which one it was.
			mPListView.onPullDownRefreshComplete();
			mPListView.onPullUpRefreshComplete();
			// A non-null but empty result keeps the current rows and shows no toast; only a null
			// result, such as one from a failed request, shows the no-data message.
			if (result != null) {
				if (serviceList != null && serviceList.size() > 0) {
					mMarkets.clear();
					mMarkets.addAll(serviceList);
				}
			} else {
				showCustomToast(getString(R.string.no_data));
				
			}

			mAdapter.notifyDataSetChanged();
		}
	}
}
