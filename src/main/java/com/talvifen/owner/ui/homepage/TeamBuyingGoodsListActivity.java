/*
 * Shows a paged list of group-buy goods, with a live countdown on each row that is still running.
 * An AsyncTask fetches ten goods per page for the stored project and the chosen category. Its
 * onPostExecute merges them into mGoods, which the adapter reads directly. The adapter registers
 * each running row's countdown TextView in MyThread's map. MyThread's run is posted to mHandler
 * every second while isRun holds, and the lifecycle methods switch isRun on and off. A search icon
 * on the right opens a category picker, and the picked category restarts the list from page 1.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamBuyingGoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Page number sent to the server, starting at 1. Pull-down resets it to 1 and pull-up advances
	 * it before the fetch runs.
	 */
	private int mCurrPage=1;
	private Context mContext = this;
	private PullToRefreshListView mPListView;
	private ListView mListView;
	private BaseAdapter mAdapter;
	private List<goodsBeans> mGoods;
	private MyThread thread;
	/**
	 * Gates the once-per-second countdown loop: onPause clears it, and onResume and each finished
	 * load set it again.
	 */
	private boolean isRun = false;
	/**
	 * Marks a fetch as a pull-up, so an empty result can undo the page increment.
	 */
	private boolean isUpRefresh = false;
	private boolean mDestroyed = false;
	private MyBroadcastReceiver receiver;
	/**
	 * Category filter put into the request; it stays empty until CategoryActivity returns a
	 * choice.
	 */
	private String categoryId = "";
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buying_goods_list);
		String useraccount=PublicFunction.getPrefString("userAccount", "");
		// With no stored account the screen listens for the "not_choose_login" broadcast, which
		// finishes it. onDestroy unregisters only if this receiver was registered.
		if(PublicFunction.isStringNullOrEmpty(useraccount)){
			IntentFilter filter=new IntentFilter();
			filter.addAction("not_choose_login");
			receiver=new MyBroadcastReceiver();
			registerReceiver(receiver, filter);
		}
		
		initView();
		refreshData();
	}

	@SuppressLint("NewApi")
	private void initView() {
		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.teambuying));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		ImageView imageRight = (ImageView) findViewById(R.id.imageRight);
		imageRight.setVisibility(View.VISIBLE);
		imageRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space);
		mGoods = new ArrayList<goodsBeans>();
		mPListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPListView.setScrollLoadEnabled(true);
		mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrPage = 1;
				LoadGoodsThread task = new LoadGoodsThread();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the task reads mCurrPage. onPostExecute moves it
				// back if the page comes back empty.
				mCurrPage++;
				isUpRefresh = true;
				LoadGoodsThread task = new LoadGoodsThread();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		mListView = mPListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mAdapter = new GoodsAdater(mGoods, this);
		mListView.setAdapter(mAdapter);
	}

	@SuppressLint("NewApi")
	private void refreshData() {
		showLoadingDialog(getString(R.string.loading));
		LoadGoodsThread task = new LoadGoodsThread();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadGoodsThread extends AsyncTask<Void, Void, List<goodsBeans>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<goodsBeans> doInBackground(Void... params) {
			List<goodsBeans> goods = null;
			ParseTool tool = new ParseTool();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			InputStream response;
			Log.e("ids", projectId);
			// Asks for page mCurrPage with perSize=10, for the stored default project id and the
			// current categoryId; goodsName is left empty.
			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getGoodsModuleListForGroupBuy?projectId="+projectId+"&goodsName=&pageNum=" + mCurrPage + "&perSize=10&categoryId="+categoryId;
			try {
				response = tool.getUrlDataOfGet(url, false);
				goods = tool.getTeamBuyingGoodsList(response);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Any exception leaves goods null, which onPostExecute treats like an empty page.
			return goods;
		}

		@Override
		protected void onPostExecute(final List<goodsBeans> goods) {
			super.onPostExecute(goods);
			dismissLoadingDialog();
			// Page 1 replaces the list, covering first load, pull-down and a new category; later
			// pages append.
			if (mCurrPage == 1) {
				mGoods.clear();
			}

			if (goods != null && goods.size() > 0) {
				mGoods.addAll(goods);
			}
			// Example: the list is on page 3 and a pull-up asks for page 4. If that page is empty,
			// a toast is shown and mCurrPage drops back to 3, so the next pull-up asks for page 4
			// again.
			if ((goods == null || goods.size() == 0) && isUpRefresh) {
				showCustomToast("没有数据");
				isUpRefresh = false;
				mCurrPage--;
			}
			isUpRefresh = false;
			mAdapter.notifyDataSetChanged();
			mPListView.onPullDownRefreshComplete();
			mPListView.onPullUpRefreshComplete();
			com.talvifen.util.Log.i("mGoods.size():" + mGoods.size());
			// Restarts the countdown loop after each load unless the activity is already
			// destroyed.
			isRun = !mDestroyed;
			// The countdown runnable is created only once, after the first load finishes. Later
			// loads reuse it and its map.
			if (thread == null) {
				thread = new MyThread();
				PublicFunction.runOnUiThread(thread);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		if (thread != null) {
			// thread is still null on the first resume, because onCreate's load has not finished
			// yet. Later resumes restart the loop after one second.
			mHandler.postDelayed(thread, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// run only reposts itself while isRun is true, so clearing it here ends the chain after at
		// most one more tick.
		isRun = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		isRun = false;
		try {
			thread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops any tick still queued on mHandler so it cannot run after destroy.
		mHandler.removeCallbacks(thread);
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver=null;
		}
	}
	public void onRightClicked(View v) {
		Intent intent = new Intent(this, CategoryActivity.class);
		intent.putExtra("isFromTeamBuying", true);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches onRightClicked. The returned categoryId replaces the filter and
		// the list reloads from page 1 with the loading dialog.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				categoryId = data.getStringExtra("categoryId");
				mCurrPage = 1;
				refreshData();
			}
		}

	}

	@Override
	public void onLeftClicked(View v) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TeamBuyingGoodDetailActivity.class);
		// The clicked position indexes mGoods directly, the same list the adapter shows.
		intent.putExtra("goodsId", mGoods.get(position).getGoodsId());
		startActivity(intent);
	}

	private class GoodsAdater extends BaseAdapter {
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private List<goodsBeans> mData;
		private Context mContext;
		private DisplayImageOptions mOptions;

		public GoodsAdater(List<goodsBeans> data, Context context) {
			mData = data;
			mContext = context;
			// Images have no placeholders, are cached in memory and on disk, are scaled exactly to
			// the view and get rounded corners of radius 20.
			mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
					.showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		@Override
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.teambuying_goods_list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_content);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
				holder.pictureImage = (ImageView) convertView.findViewById(R.id.iv_picture);
				holder.leftIconImage = (ImageView) convertView.findViewById(R.id.leftIcon);
				holder.limitTime = (TextView) convertView.findViewById(R.id.limit_time);
				holder.btnBuy=(Button) convertView.findViewById(R.id.btn_buy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag records which position this recycled TextView now shows; MyThread compares
			// it with the position stored in its map.
			holder.limitTime.setTag(position);
			goodsBeans good = mData.get(position);
			holder.nameText.setText(good.getGoodsName());
			holder.descriptionText.setText(good.getLabel());
			holder.priceText.setText(getString(R.string.money_unit, good.getGoodsActualPrice()));
			holder.btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The account is read when the button is tapped, not when the row is bound. A
					// user who logs in later goes straight to the pay screen.
					String userid=PublicFunction.getPrefString("userAccount", "");
					if(PublicFunction.isStringNullOrEmpty(userid)){
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(mContext,
								TeamBuyingPayActivity.class);
						intent.putExtra("GoodsName", good.getGoodsName());
						intent.putExtra("sellerId", good.getSellerId());// 商家ID
						intent.putExtra("goodsId", good.getGoodsId());// 商品ID
						intent.putExtra("GoodsPrice", good.getGoodsActualPrice());
						startActivity(intent);
					}
				}
			});
			// State "1" shows the buy button and registers a countdown. States "2" and "3" hide
			// the button, clear the time text and remove the view from the countdown map. Any
			// other state leaves the recycled view's previous icon and visibility unchanged.
			if (good.getGroupBuyState().equals("1")) {
				holder.leftIconImage.setBackgroundResource(R.drawable.teambuying_on);
				holder.btnBuy.setVisibility(View.VISIBLE);
				holder.limitTime.setVisibility(View.VISIBLE);
				// The map is keyed by the TextView, so a recycled view overwrites its old entry
				// instead of adding a second one.
				thread.addToMap(position, holder.limitTime, good.getGroupBuyEndTime(), good.getGoodsId());
			} else if (good.getGroupBuyState().equals("2")) {
				holder.leftIconImage.setBackgroundResource(R.drawable.teambuying_over);
				thread.maps.remove(holder.limitTime);
				holder.limitTime.setText("");
				holder.btnBuy.setVisibility(View.INVISIBLE);
				holder.limitTime.setHint("");
			} else if (good.getGroupBuyState().equals("3")) {
				holder.leftIconImage.setBackgroundResource(R.drawable.teambuying_wait);
				thread.maps.remove(holder.limitTime);
				holder.limitTime.setText("");
				holder.btnBuy.setVisibility(View.INVISIBLE);
				holder.limitTime.setHint("");
			} 
			holder.limitTime.setTextColor(Color.BLACK);
			Log.e("pic:", "teamurl==" + good.getGoodsUrl());
			displayImage("http://owner-service.example/qpi/" + good.getGoodsUrl(), holder.pictureImage);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		private void displayImage(String url, ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					com.talvifen.util.Log.i("onLoadingStarted imageUri:" + imageUri);
				}

				// On failure the bitmap is cleared, so a recycled ImageView does not keep another
				// row's picture.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					com.talvifen.util.Log.i("onLoadingFailed imageUri:" + imageUri);
					((ImageView) view).setImageBitmap(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					com.talvifen.util.Log.i("onLoadingComplete imageUri:" + imageUri);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					com.talvifen.util.Log.i("onLoadingCancelled imageUri:" + imageUri);
				}
			});
		}

		class ViewHolder {
			private TextView nameText;
			private TextView priceText;
			private TextView descriptionText;
			private ImageView pictureImage;
			private ImageView leftIconImage;
			private TextView limitTime;
			private Button btnBuy;
		}

	}

	/**
	 * Never started as a separate thread. Its run is used as a Runnable posted to mHandler, and
	 * the map is only touched from adapter binding and these posted ticks.
	 */
	private class MyThread extends Thread {
		private Map<TextView, String> maps = new HashMap<TextView, String>();

		public void addToMap(int position, TextView view, String endTime, String goodsId) {
			// Example: end time E, goods id G and position 5 are stored as "E&G&5". run splits
			// that back into E, G and 5.
			String s = endTime + "&" + goodsId + "&" + position;
			maps.put(view, s);
		}

		// Refreshes the countdown of each view still bound to its position, once per second
		@Override
		public void run() {
			if (isRun) {
				Set<TextView> keySet = maps.keySet();
				for (TextView textView : keySet) {
					String[] splits = maps.get(textView).split("&");
					String endTime = splits[0];
					String s = splits[1];
					int position = Integer.valueOf(splits[2]);
					// A view can be rebound to another row before its map entry is replaced.
					// Example: registered at position 2 and now tagged 9, the entry is skipped
					// until the row at 9 re-registers it.
					int positionTag = (Integer) textView.getTag();
					if (position == positionTag) {
						PublicFunction.TeamcheckLimitTime(textView, endTime);	
					}
				}
				// Reposting only inside the isRun branch is what stops the loop once isRun turns
				// false.
				mHandler.postDelayed(this, 1000);
			}
		}
	}
	/**
	 * Registered only while no account is stored. Any "not_choose_login" broadcast closes this
	 * screen.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			TeamBuyingGoodsListActivity.this.finish();
		}
	}

}
