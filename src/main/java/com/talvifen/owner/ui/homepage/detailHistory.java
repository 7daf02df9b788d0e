/*
 * Shows the after-sales handling history of either a single-goods after-sales record or a
 * group-buying ticket, chosen by the "Mode" intent extra. onCreate reads the extras and picks the
 * matching adapter in initView, then refreshData shows a loading dialog and starts one background
 * task on the AsyncTask thread pool. The task fetches the record list over HTTP GET and parses it;
 * its onPostExecute runs on the main thread, refills the shared mAfterSales list that the adapter
 * also holds, and calls notifyDataSetChanged. A pull-down gesture on the list reruns the same task
 * without the dialog.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.model.AfterSalesHistory;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.SquareImageView;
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
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lint's NewApi check is silenced for the whole class, which covers calls such as
 * AsyncTask.executeOnExecutor.
 */
@SuppressLint("NewApi")
public class detailHistory extends BaseActivity {

	/**
	 * Set only in mode 0 and sent as the afterSalesId query parameter by LoadGoodsThread.
	 */
	private String afterSalesId;
	/**
	 * Reset to 1 on pull-down and raised by one after each load that returns records.
	 */
	private int mCurrPage = 1;

	private PullToRefreshListView mPListView;// 可以拉动刷新的ListView
	private ListView mListView;// ListView

	private BaseAdapter mAdapter;// 适配器

	/**
	 * Shared list: the adapter keeps this same reference, so the load tasks change it in place and
	 * then notify the adapter instead of building a new adapter.
	 */
	private List<AfterSalesHistory> mAfterSales;
	
	/**
	 * 0 loads goods history by afterSalesId, 1 loads ticket history by ticketId; any other value,
	 * including the default 2 when the extra is missing, loads nothing.
	 */
	private int Mode = 2;
	/**
	 * Set only in mode 1 and sent as the ticketId query parameter by LoadTicketsThread.
	 */
	private String ticketId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detaihistory);
		// initView must run before refreshData, because the tasks' onPostExecute uses mPListView
		// and mAdapter, which initView creates.
		initView();
		refreshData();
	}

	private void initView() {
		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.teamhistorydetail));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		
		// Read first, because every branch below and both refresh paths depend on it.
		Mode = intent.getIntExtra("Mode", 2);
		if(Mode == 1){
			ticketId = intent.getStringExtra("ticketId");			
		}else if(Mode == 0){
			afterSalesId = intent.getStringExtra("afterSalesId");
		}else{
			// For any other mode neither id is read, so no load is started later.
			Toast.makeText(this,"mode为2",Toast.LENGTH_SHORT).show();
		}

		// Must exist before the adapter is built at the end of this method, since the adapter
		// stores this reference.
		mAfterSales = new ArrayList<AfterSalesHistory>();

		mPListView = (PullToRefreshListView) findViewById(R.id.historylistView);
		// 添加刷新的监听器
		mPListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 此方法会在下拉刷新的时候被调用
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always starts again from the first page.
						mCurrPage = 1;
						// Same dispatch as refreshData but with no loading dialog; onPostExecute
						// still calls dismissLoadingDialog.
						if(Mode == 1){
							LoadTicketsThread task = new LoadTicketsThread();
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
						}else if(Mode == 0){
							LoadGoodsThread task = new LoadGoodsThread();
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}

					// 此方法会在上拉刷新时被调用
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		// 具体的list成员
		mListView = mPListView.getRefreshableView();
		// 去除分割线
		mListView.setDividerHeight(0);
		// The adapter is chosen once here; for a mode other than 0 or 1 no adapter is set and
		// mAdapter stays null.
		if (Mode == 0)
			mListView.setAdapter(mAdapter = new GoodsAdater(mAfterSales, this));
		else if (Mode == 1)
			mListView.setAdapter(mAdapter = new ticketsAdater(mAfterSales, this));
	}
	
	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData(){
		// The dialog is closed in the task's onPostExecute, so exactly one task is started per
		// mode 0 or 1.
		showLoadingDialog(getString(R.string.loading));
		if(Mode == 1){
			LoadTicketsThread task = new LoadTicketsThread();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
		}else if(Mode == 0){
			LoadGoodsThread task = new LoadGoodsThread();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} 
	}

	/**
	 * Binds one history record per row: operator name, time, content text and up to two attachment
	 * thumbnails, reusing rows through a ViewHolder stored in the view tag.
	 */
	private class GoodsAdater extends BaseAdapter {
		class ViewHolder {
			private TextView buyer_or_seller, time, applywords;// 业主或卖家.时间,申请内容
			private SquareImageView pictureImage1, pictureImage2;// 商品图片

		}
		private List<AfterSalesHistory> mData;
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * Nothing is shown while loading, for an empty URI or on failure; images are cached in
		 * memory and on disk, scaled EXACTLY and drawn with corners of radius 20.
		 */
		private DisplayImageOptions mOptions;

		public GoodsAdater(List<AfterSalesHistory> data, Context context) {
			mData = data;
			mContext = context;
			mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
			.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.detailhistory_item, null);
				holder = new ViewHolder();
				
				holder.buyer_or_seller = (TextView) convertView.findViewById(R.id.buyer_or_seller);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.applywords = (TextView) convertView
						.findViewById(R.id.applywords);
				holder.pictureImage1 = (SquareImageView) convertView
						.findViewById(R.id.iv_picture1);
				holder.pictureImage2 = (SquareImageView) convertView
						.findViewById(R.id.iv_picture2);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AfterSalesHistory tbgAfter = mData.get(position);
			holder.buyer_or_seller.setText(tbgAfter.getOperationName());
			holder.time.setText(tbgAfter.getOperationTime());
			holder.applywords.setText(tbgAfter.getContent());
			
			String attachUrl = tbgAfter.getAttachments();
			// A recycled row may still have a load running or a bitmap from its earlier record, so
			// both are cancelled and cleared before binding.
			mImageLoader.cancelDisplayTask(holder.pictureImage1);
			mImageLoader.cancelDisplayTask(holder.pictureImage2);
			holder.pictureImage1.setImageBitmap(null);
			holder.pictureImage2.setImageBitmap(null);
			if (!PublicFunction.isStringNullOrEmpty(attachUrl)) {
				// Attachments are a comma-separated list and only the first two are shown; for
				// "a.jpg,b.jpg,c.jpg" the first two fill the two images and c.jpg is ignored,
				// while ",b.jpg" leaves the first image empty and shows b.jpg in the second.
				String[] attachmentUrl = attachUrl.split(",");
				if (attachmentUrl[0] != null && !attachmentUrl[0].equals("")) {
					// The attachment path is turned into a thumbnail path with size argument 2,
					// then prefixed with the server base address.
					String smallPath = PublicFunction.getThumbnailUrl(
							attachmentUrl[0], 2);
					String path = "http://owner-portal.example/qpi/" + smallPath;
					
					displayImage(path, holder.pictureImage1);
				}
				// The length check covers a single attachment, where split returns a one-element
				// array.
				if (attachmentUrl.length > 1 && attachmentUrl[1] != null && !attachmentUrl[1].equals("")) {
					String smallPath = PublicFunction.getThumbnailUrl(
							attachmentUrl[1], 2);
					String path = "http://owner-portal.example/qpi/" + smallPath;
					displayImage(path, holder.pictureImage2);
				}	
			}
			return convertView;
		}

		/**
		 * Starts an asynchronous load into the given view; the listener logs each stage and, on
		 * failure, clears the view so no stale image remains.
		 */
		private void displayImage(String url, ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							Log.i("onLoadingStarted imageUri:" + imageUri);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							Log.i("onLoadingFailed imageUri:" + imageUri);
							ImageView imageView = (ImageView) view;
							imageView.setImageBitmap(null);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Log.i("onLoadingComplete imageUri:" + imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							Log.i("onLoadingCancelled imageUri:" + imageUri);

						}
					});
		}

		/**
		 * Rows have no stable ids, so the position serves as the id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public int getCount() {
			return mData.size();
		}
	}

	/**
	 * Same row binding as GoodsAdater; the only difference is the marker replacement in the
	 * content text.
	 */
	private class ticketsAdater extends BaseAdapter {
		class ViewHolder {
			private TextView buyer_or_seller, time, applywords;// 业主,时间,申请内容
			private SquareImageView pictureImage1, pictureImage2;// 商品图片

		}
		private List<AfterSalesHistory> mData;
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;

		public ticketsAdater(List<AfterSalesHistory> data, Context context) {
			mData = data;
			mContext = context;
			mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(null)
					.showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.detailhistory_item, null);
				holder = new ViewHolder();
				
				holder.buyer_or_seller = (TextView) convertView.findViewById(R.id.buyer_or_seller);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.applywords = (TextView) convertView.findViewById(R.id.applywords);
				holder.pictureImage1 = (SquareImageView) convertView.findViewById(R.id.iv_picture1);
				holder.pictureImage2 = (SquareImageView) convertView.findViewById(R.id.iv_picture2);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AfterSalesHistory tbgAfter = mData.get(position);
			holder.buyer_or_seller.setText(tbgAfter.getOperationName());
			holder.time.setText(tbgAfter.getOperationTime());
			// 服务器用 "@ebei@" 表示换行
			holder.applywords.setText(tbgAfter.getContent().replaceAll("@ebei@", "\n"));
			
			String attachUrl = tbgAfter.getAttachments();
			mImageLoader.cancelDisplayTask(holder.pictureImage1);
			mImageLoader.cancelDisplayTask(holder.pictureImage2);
			holder.pictureImage1.setImageBitmap(null);
			holder.pictureImage2.setImageBitmap(null);
			if (!PublicFunction.isStringNullOrEmpty(attachUrl)) {
				String[] attachmentUrl = attachUrl.split(",");
				if (attachmentUrl[0] != null && !attachmentUrl[0].equals("")) {
					String smallPath = PublicFunction.getThumbnailUrl(
							attachmentUrl[0], 2);
					String path = "http://owner-portal.example/qpi/" + smallPath;
					
					displayImage(path, holder.pictureImage1);
				}
				if (attachmentUrl.length > 1 && attachmentUrl[1] != null && !attachmentUrl[1].equals("")) {
					String smallPath = PublicFunction.getThumbnailUrl(
							attachmentUrl[1], 2);
					String path = "http://owner-portal.example/qpi/" + smallPath;
					displayImage(path, holder.pictureImage2);
				}	
			}
			return convertView;
		}

		private void displayImage(String url, ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							Log.i("onLoadingStarted imageUri:" + imageUri);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							Log.i("onLoadingFailed imageUri:" + imageUri);
							ImageView imageView = (ImageView) view;
							imageView.setImageBitmap(null);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Log.i("onLoadingComplete imageUri:" + imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							Log.i("onLoadingCancelled imageUri:" + imageUri);

						}
					});
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public int getCount() {
			return mData.size();
		}
	}

	/**
	 * 单品售后
	 *
	 */
	private class LoadGoodsThread extends AsyncTask<Void, Void, List<AfterSalesHistory>>{

		/**
		 * Runs off the main thread: builds the GET URL from afterSalesId and parses the response;
		 * on any of the four caught exceptions it logs the stack trace and returns null.
		 */
		@Override
		protected List<AfterSalesHistory> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();

			String url = "http://owner-portal.example/qpi/rest/goodsModuleInfo/getTbgAfterSaleDealRecordDetail" + "?"
					+ "afterSalesId=" + afterSalesId;
			
			Log.i("load buying goods url:" + url);
			InputStream response;
			try {
				response = tool.getUrlDataOfGet(url, false);
				return tool.getAfterSalesHistoryList(response);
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

		/**
		 * Adds nothing to the base behaviour; the loading dialog is shown by refreshData before
		 * the task starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AfterSalesHistory> tbgSales) {
			super.onPostExecute(tbgSales);
			dismissLoadingDialog();
			
			// The list is cleared even when the result is null or empty, so a failed or empty load
			// leaves the list blank.
			mAfterSales.clear();
			
			if (tbgSales != null && tbgSales.size() > 0) {
				mCurrPage ++;
				mAfterSales.addAll(tbgSales);
			} 

			// Ends the pull-down indicator whether or not records arrived.
			mPListView.onPullDownRefreshComplete();
			Log.i("mGoods.size():" + mAfterSales.size());
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 团购商品和卖家交易记录获取
	 *
	 */
	private class LoadTicketsThread extends AsyncTask<Void, Void, List<AfterSalesHistory>> {

		/**
		 * Same flow as LoadGoodsThread but keyed by ticketId and parsed with the ticket history
		 * parser.
		 */
		@Override
		protected List<AfterSalesHistory> doInBackground(Void... params) {
			
			ParseTool tool = new ParseTool();
			String url = "http://owner-portal.example/qpi/rest/goodsModuleInfo/getTbgAfterSaleDealRecordDetailByTicketId" + "?"
					+ "ticketId=" + ticketId;
			Log.i("load buying goods url:" + url);
				InputStream response;
			try {
				response = tool.getUrlDataOfGet(url, false);
				return tool.getTeamBuyingTicketsHistoryList(response);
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
		protected void onPostExecute(List<AfterSalesHistory> tbgSales) {
			super.onPostExecute(tbgSales);
			dismissLoadingDialog();
			
			// A first record without an afterSalesId is taken to mean there are no records: a
			// toast is shown and the current list is left as it was, neither cleared nor notified.
			// For example, a response holding one entry with no id keeps the previous rows on
			// screen.
			if(tbgSales != null && tbgSales.size() > 0 && tbgSales.get(0).getAfterSalesId() == null){
				showCustomToast("没有记录");
				mPListView.onPullDownRefreshComplete();
			}else{
				// Otherwise the list is replaced as in LoadGoodsThread, so a null result also
				// empties it here.
				mAfterSales.clear();
				
				if (tbgSales != null && tbgSales.size() > 0) {
					mCurrPage ++;
					mAfterSales.addAll(tbgSales);
				} 
				mPListView.onPullDownRefreshComplete();
				Log.i("mGoods.size():" + mAfterSales.size());
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
