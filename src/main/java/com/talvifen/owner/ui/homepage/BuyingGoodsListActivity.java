/*
 * Shows a paged list of goods fetched from a remote REST endpoint and lets the user pull down to
 * reload it, open a goods detail screen, or add an item to a local shopping cart. onCreate builds
 * the views and starts a background load. LoadGoodsThread fetches and parses the goods on a pool
 * thread, then refills the shared mGoods list on the UI thread and notifies the adapter. The
 * adapter holds that same list object, so clearing and refilling mGoods is what changes the rows.
 * Each row's buy button runs JoinToCardThread, which inserts or increments a cart row through a
 * content provider and then opens the cart screen.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.talvifen.model.Goods;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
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

public class BuyingGoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mPListView;
	private ListView mListView;
	private List<Goods> mGoods;
	private BaseAdapter mAdapter;
	/**
	 * Page number sent as pageNum, starting at 1. Each load that returns at least one item
	 * advances it by one, but a pull-down resets it to 1 before loading, so page one is fetched
	 * again.
	 */
	private int mCurrPage = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buying_goods_list);
		initView();
		// The loading dialog shown here is dismissed in LoadGoodsThread.onPostExecute, whether the
		// load succeeded or not.
		refreshData();
	}
	
	private void initView() {
		TextView mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.buying));
		
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		
		// The list must exist before the adapter is built, because the adapter keeps this exact
		// instance and reads rows from it.
		mGoods = new ArrayList<Goods>();
		mPListView = (PullToRefreshListView) findViewById(R.id.listView);
		
		mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@SuppressLint("NewApi")
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrPage =1;
				LoadGoodsThread task = new LoadGoodsThread();
				// executeOnExecutor runs the task on the shared thread pool rather than the
				// default serial executor, so it does not wait behind other AsyncTasks.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
		mListView = mPListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		// The adapter shares mGoods with the activity, so notifyDataSetChanged after editing
		// mGoods is enough to redraw the rows.
		mListView.setAdapter(mAdapter = new GoodsAdater(mGoods, this));
	}
	
	@SuppressLint("NewApi")
	private void refreshData(){
		showLoadingDialog(getString(R.string.loading));
		LoadGoodsThread task = new LoadGoodsThread();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onLeftClicked(View v) {
		finish();
	}
	
	private class LoadGoodsThread extends AsyncTask<Void, Void, List<Goods>> {

		@Override
		protected List<Goods> doInBackground(Void... arg0) {
			ParseTool tool = new ParseTool();
			// If no project has been saved, the preference falls back to an empty string, which is
			// still appended to the query.
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			// With projectId P on the second page the request ends in
			// ?projectId=P&moduleType=3&pageNum=2&perSize=10, asking for at most ten goods.
			String url = "http://api.example/qpi/rest/goodsModuleInfo/getGoodsModuleList" + "?projectId=" + projectId 
					+ "&moduleType=3"
					+ "&pageNum=" + mCurrPage
					+ "&perSize=10";
			com.talvifen.util.Log.i("load buying goods url:" + url);
			InputStream stream = null;
			try {
				stream = tool.getUrlDataOfGet(url, false);
				// Any of the four caught exceptions falls through to the null return below.
				return tool.getGoodsList(stream);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// A null result marks a failed fetch, and onPostExecute treats it the same as an empty
			// list.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		

		@Override
		protected void onPostExecute(List<Goods> goods) {
			super.onPostExecute(goods);
			dismissLoadingDialog();
			// The list is cleared before the result is checked, so a failed or empty load leaves
			// no rows rather than keeping the old ones.
			mGoods.clear();
			if(goods != null && goods.size() >0){
				mCurrPage ++;
				mGoods.addAll(goods);
			}
			// The pull-down indicator is completed on every result, including the first load
			// started from onCreate.
			mPListView.onPullDownRefreshComplete();
			com.talvifen.util.Log.i("mGoods.size():"+mGoods.size());
			mAdapter.notifyDataSetChanged();
		}
	} 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter's getItem, which reads the shared mGoods list at this
		// position.
		Goods goods = (Goods) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		Log.e("AAA", goods.getGoodsId()+"");
		// The detail screen receives the goods id under the extra key "extra_prefix".
		intent.putExtra("extra_prefix", goods.getGoodsId());
		startActivity(intent);
	}
	
	private class GoodsAdater extends BaseAdapter{

		private List<Goods> mData;
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;
		
		public GoodsAdater(List<Goods> data, Context context) {
			mData = data;
			mContext = context;
			// No placeholder images are set for loading, empty or failed URLs. Images are cached
			// in memory and on disk, scaled exactly to the view and drawn with corners rounded at
			// radius 20.
			mOptions = new DisplayImageOptions.Builder()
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
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated and its child views are looked up only once. Recycled
			// rows reuse the ViewHolder stored in the view's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.buying_goods_list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_content);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
				holder.pictureImage = (SquareImageView) convertView.findViewById(R.id.iv_picture);
				holder.btnBuy = (Button) convertView.findViewById(R.id.btn_buy);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The item is final so the click listener below can capture it. Because the listener
			// is replaced on every bind, a recycled row always buys the item it currently shows.
			final Goods good = mData.get(position);
			holder.nameText.setText(good.getGoodsName());
			holder.descriptionText.setText(good.getGoodsDesc());
			holder.priceText.setText(getString(R.string.money_unit, good.getSalePrice()));
			// The thumbnail path is derived from the goods picture URL and prefixed with the API
			// base address.
			String url = "http://api.example/qpi/" + PublicFunction.getThumbnailUrl(good.getPicUrl(), 2);
			displayImage(url, holder.pictureImage);
			
			holder.btnBuy.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Each click starts a separate cart task, so repeated taps each add one to the
					// count.
					new JoinToCardThread(good).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
			
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, and no stable goods id is used.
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
		
		private void displayImage(String url, final ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					com.talvifen.util.Log.i("onLoadingStarted imageUri:" + imageUri);
				}

				// On failure the bitmap is cleared, so a recycled view does not keep showing the
				// previous row's picture, since no fail image is configured.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					com.talvifen.util.Log.i("onLoadingFailed imageUri:" + imageUri);
					((ImageView)view).setImageBitmap(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					com.talvifen.util.Log.i("onLoadingComplete imageUri:" + imageUri);
					ImageView imageView=(ImageView) view;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					com.talvifen.util.Log.i("onLoadingCancelled imageUri:" + imageUri);
				}
			});
		}
		
		// Adds the goods to the shopping cart, or raises its count if already there
		private class JoinToCardThread extends AsyncTask<Void, Void, Void>{
			private Goods mGoods;
			
			public JoinToCardThread(Goods goods) {
				mGoods = goods;
			}

			@Override
			protected Void doInBackground(Void... params) {
				ContentValues values = new ContentValues();
				// A cart row is identified by goods, user and project together. The same three
				// values are used for both the lookup and the update.
				String where = "goods_id = ? and user_id = ? and project_id = ? ";
				String[] whereArgs = new String[] { String.valueOf(mGoods.getGoodsId()),
						PublicFunction.getPrefString("userId", ""),
						PublicFunction.getPrefString("default_project_id", "") };
				// The query asks for all columns and may return null, and both branches below
				// allow for that.
				Cursor cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, where, whereArgs, null);
				// If the goods is already in the cart, only the count from the first matching row
				// is read, plus one. The update then writes that value to every row with this
				// goods_id for the current user and project.
				if(cursor != null && cursor.getCount()> 0){
					cursor.moveToFirst();
					// For example, a stored goods_count of 2 is written back as 3.
					values.put("goods_count", cursor.getInt(cursor.getColumnIndex("goods_count")) + 1);
					
					getContentResolver().update(OProvider.SHOPPING_CARD_URI, values, where, whereArgs);
				}else{
					// A new cart row starts with a count of 1 and copies the goods details and the
					// current user and project from preferences.
					String userid = PublicFunction.getPrefString("userId", "");
		        	String projectid = PublicFunction.getPrefString("default_project_id", "");
		            values.put("goods_id", mGoods.getGoodsId());
		            values.put("goods_name", mGoods.getGoodsName());
		            values.put("user_id", userid);
		            values.put("goods_price", mGoods.getSalePrice());
		            String urlString = mGoods.getPicUrl();
		            // The picture field may hold several comma-separated URLs. Only the first is
		            // stored, so "a.jpg,b.jpg" becomes "a.jpg", and a null URL is stored as an
		            // empty string.
		            String[] url = urlString == null ? null : urlString.split(",");
		            values.put("goods_url", url == null ? "" : (url.length > 0 ? url[0] : ""));
		            values.put("goods_count", 1);
		            values.put("seller_id", mGoods.getSellerId());
		            values.put("support_coupons", mGoods.getSupportCoupons());
		            values.put("goods_type", mGoods.getGoodsType());
		            values.put("project_id", projectid);
		            getContentResolver().insert(OProvider.SHOPPING_CARD_URI, values);
				}
				// The cursor is closed after either branch, once it is no longer needed.
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				return null;
			}
			
			@Override
			protected void onPreExecute() {
			
				super.onPreExecute();
				// The dialog opens with an empty message and closes in onPostExecute.
				showLoadingDialog("");
			}
			
			@Override
			protected void onPostExecute(Void result) {
			
				super.onPostExecute(result);
				dismissLoadingDialog();
				// Once the background work returns, the cart screen opens regardless of whether
				// the insert or update changed a row.
				Intent intent = new Intent(BuyingGoodsListActivity.this, ShoppingCartActivity.class);
				startActivity(intent);
			}
		}
		
		/**
		 * ViewHolder caches one row's child views, so getView avoids repeated findViewById calls
		 * on recycled rows.
		 */
		class ViewHolder{
			private TextView nameText, descriptionText, priceText;
			private SquareImageView pictureImage;
			private Button btnBuy;
		}
	}
}
