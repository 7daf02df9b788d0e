/*
 * Shows a three-column grid of goods fetched page by page from the server, filtered by the text in
 * the search box, next to a badge with the total quantity in the local shopping cart. onCreate
 * builds the views and starts the first fetch. A tap on the search control restarts at page 1 and
 * replaces the list, while scrolling to the end of the grid fetches the next page and appends it.
 * Both paths run LoadGoodsThread, whose onPostExecute updates the shared mGoods list, mCurrPage
 * and scroll-loading state before refreshing GoodsAdapter, which draws mGoods directly. Opening a
 * goods item or the cart starts another screen for a result, and an OK result from either closes
 * this one.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.model.Goods;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshGridView;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class GoodsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTvTitle;
	private PullToRefreshGridView mPGridView;
	private GridView mGridView;
	private BaseAdapter mAdapter;
	/**
	 * The adapter holds this same list instance, so changing it and then calling
	 * notifyDataSetChanged is how the grid updates; grid positions equal indexes here, which
	 * onItemClick relies on.
	 */
	private List<Goods> mGoods;
	/**
	 * Cart total shown on the badge, recomputed from the provider by refreshLocalData.
	 */
	private int mGoodsCount = 0;
	private EditText mETKeyword;
	private TextView mTvSearch;
	private TextView mTvCount;
	/**
	 * Chooses in onPostExecute whether a result replaces or extends mGoods; true after a search
	 * tap, false after scroll loading, and false by default for the first load in onCreate.
	 */
	private boolean mIsKeywordSearch;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Page number the next request asks for: starts at 1, grows by one after each non-empty
	 * appended page and is set to 2 after a non-empty search.
	 */
	private int mCurrPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_list);
		init();
		refreshData();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.classification_screening));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.midLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.imageRight).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_refresh_normal);
		findViewById(R.id.imageMid).setBackgroundResource(R.drawable.shopping_cart_selector);

		mPGridView = (PullToRefreshGridView) findViewById(R.id.gridView);
		// Both pull gestures are off and only scroll loading is on, so further pages arrive
		// through onPullUpToRefresh below.
		mPGridView.setPullRefreshEnabled(false);
		mPGridView.setPullLoadEnabled(false);
		mPGridView.setScrollLoadEnabled(true);

		mPGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Scroll loading always appends: clearing the flag makes onPostExecute add the
				// page and advance mCurrPage instead of replacing the list. No loading dialog is
				// shown on this path.
				mIsKeywordSearch = false;
				LoadGoodsThread task = new LoadGoodsThread();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		mGridView = mPGridView.getRefreshableView();
		// GoodsAdapter hides the right divider on every third cell, which matches this column
		// count.
		mGridView.setNumColumns(3);
		mGridView.setSelector(R.drawable.frame_white_bg);
		mGridView.setOnItemClickListener(this);
		// Created before the adapter so that the adapter and this activity share one list.
		mGoods = new ArrayList<Goods>();
        if (mGridView != null) {
            mAdapter = new GoodsAdapter(mGoods, this);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
        }
		mETKeyword = (EditText) findViewById(R.id.etSearch);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mTvSearch = (TextView) findViewById(R.id.tvSearch);
		mTvSearch.setOnClickListener(this);
		mTvCount = (TextView) findViewById(R.id.num);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recounted on every return to this screen so changes made in the cart or detail screen
		// show on the badge.
		refreshLocalData();
	}

	@SuppressLint("NewApi")
	private void refreshData() {
		// The dialog is dismissed in onPostExecute, which also runs when the fetch fails and
		// returns null.
		showLoadingDialog(getString(R.string.loading));
		LoadGoodsThread task = new LoadGoodsThread();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sums goods_count over every cart row, counting a row of goods_type 1 with count 0 as 1.
	 * Example: rows (2, type 0), (0, type 1), (0, type 0) give 2 + 1 + 0 = 3, so the badge reads
	 * "3"; a total of 0 hides it.
	 */
	private void refreshLocalData() {
		mGoodsCount = 0;
		Cursor cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, null, null, null);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int count = cursor.getInt(cursor.getColumnIndex("goods_count"));
				int goodType = cursor.getInt(cursor.getColumnIndex("goods_type"));
				if (count == 0 && goodType == 1) {
					count = 1;
				}
				mGoodsCount += count;
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		if (mGoodsCount > 0) {
			mTvCount.setVisibility(View.VISIBLE);
			mTvCount.setText("" + mGoodsCount);
		} else {
			mTvCount.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so an OK result from either the cart (0) or the detail
		// screen (1) closes this list.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	public void onMidClicked(View v) {
		Intent intent = new Intent(this, ShoppingCartActivity.class);
		startActivityForResult(intent, 0);
	}

	public void onRightClicked(View v) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tvSearch) {
			mIsKeywordSearch = true;
			// A new keyword starts again from the first page; the keyword itself is read from the
			// search box inside doInBackground.
			mCurrPage = 1;
			refreshData();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The grid position indexes mGoods directly because the adapter renders that list in
		// order; the goods id travels under the "extra_prefix" extra.
		Goods goods = mGoods.get(index);
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("extra_prefix", goods.getGoodsId());
		startActivityForResult(intent,1);
	}
	
	/**
	 * Draws each Goods as a cell with its name, sale price, struck-through market price and a
	 * thumbnail, reusing inflated cells through the ViewHolder stored as the view's tag.
	 */
	private class GoodsAdapter extends BaseAdapter {

		private List<Goods> mData;
		private Context mContext;
    	private DisplayImageOptions mOptions;

		public GoodsAdapter(List<Goods> data, Context context) {
			mData = data;
			mContext = context;
    		mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(null) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(null) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
			.displayer(new RoundedBitmapDisplayer(20)) // 是否设置为圆角，弧度为多少
			.build(); // 构建完成
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position rather than a Goods; onItemClick reads mGoods itself instead of
			// calling this.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// A fresh holder is built on each call but is replaced by the tagged one when a
			// recycled view is passed in.
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.boutique_item, null);
				holder.imageView = (SquareImageView) view.findViewById(R.id.item_image);
				holder.type = (TextView) view.findViewById(R.id.type);
				holder.price = (TextView) view.findViewById(R.id.price);
				holder.discount = (TextView) view.findViewById(R.id.discount);
				holder.topDivider = (TextView) view.findViewById(R.id.topDivider);
				holder.bottomDivider = (TextView) view.findViewById(R.id.bottomDivider);
				holder.rightDivider = (TextView) view.findViewById(R.id.rightDivider);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Goods goods = mData.get(i);
			holder.type.setText(goods.getGoodsName());
			holder.price.setText("￥" + goods.getSalePrice());
			holder.discount.setText("￥" + goods.getMarketPrice());
	        holder.discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	        
	        // An empty picture path clears the image so a recycled cell does not keep the previous
	        // goods' picture.
	        if (PublicFunction.isStringNullOrEmpty(goods.getPicUrl())) {
	        	holder.imageView.setImageBitmap(null);
	        } else {
	        	// The thumbnail address comes from PublicFunction.getThumbnailUrl applied to the
	        	// goods' picture path, appended to the server base.
	        	displayImage("http://shop.example/qpi/" + PublicFunction.getThumbnailUrl(goods.getPicUrl()), holder.imageView);
	        }
	        holder.topDivider.setVisibility(View.GONE);
	        // Marks the last column of the three: positions 2, 5, 8 give (i + 1) % 3 == 0, so
	        // their right divider is hidden and the grid has no divider at its right edge.
	        if ((i + 1) % 3 == 0) {
	        	holder.rightDivider.setVisibility(View.INVISIBLE);
	        } else {
	        	holder.rightDivider.setVisibility(View.VISIBLE);
	        }
			return view;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		private class ViewHolder {

			private TextView rightDivider;
			private TextView topDivider;
			private TextView bottomDivider;
			private TextView type;
			private TextView price;
			private TextView discount;
			private SquareImageView imageView;
		}
		
        /**
         * Loads the picture asynchronously with memory and disk caching and rounded corners; on
         * failure or cancellation the view's bitmap is set to null.
         */
        private void displayImage(final String imageUri, ImageView full_image) {
        	mImageLoader.displayImage(imageUri, full_image, mOptions, new ImageLoadingListener() {
    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    				Log.i("onLoadingStarted imageUri:"+imageUri);
    			}

    			@Override
    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    				Log.i("onLoadingFailed imageUri:"+imageUri);
    				ImageView imageView =(ImageView) view;
    				if (imageView != null) {
	    				imageView.setImageBitmap(null);
    				}
    			}

    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				Log.i("onLoadingComplete imageUri:"+imageUri);
    				ImageView imageView =(ImageView) view;
    				
    			}

    			@Override
    			public void onLoadingCancelled(String imageUri, View view) {
    				ImageView imageView =(ImageView) view;
    				if (imageView != null) {
	    				imageView.setImageBitmap(null);
    				}
    			}
    		});
        }
	}

	/**
	 * Fetches one page of 10 goods for the current keyword and page. Returns null on network or
	 * parse errors, which leaves the page number unchanged and empties the list of a new search.
	 */
	private class LoadGoodsThread extends AsyncTask<Void, Void, List<Goods>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Goods> doInBackground(Void... params) {
			// Only the field is cleared here; the badge text changes only when refreshLocalData
			// runs.
			mGoodsCount = 0;
			ParseTool tool = new ParseTool();
			// Project id comes from preferences, with an empty default.
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			try {
				// The keyword is URL-encoded in UTF-8 so spaces and non-ASCII letters survive in
				// the query; the request asks for page mCurrPage with 10 goods per page.
				String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsModuleList?projectId="+projectId+"&goodsName="+URLEncoder.encode(mETKeyword.getText().toString(), "UTF-8")+"&moduleType=2&pageNum="+mCurrPage+"&perSize=10";
				Log.i("load boutique url:"+url);
				InputStream is = tool.getUrlDataOfGet(url, false);
				return tool.getGoodsList(is);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Reached only after one of the exceptions above was caught.
			return null;
		}

		@Override
		protected void onPostExecute(List<Goods> goods) {
			super.onPostExecute(goods);
			dismissLoadingDialog();
			
			//处理分页的加载更多
			mPGridView.onPullUpRefreshComplete();
			// A new keyword search drops the rows of the previous one, even when it finds nothing
			// or fails. Otherwise only a non-empty page changes state. The first item's hasNext flag
			// decides whether scrolling may request another page. An empty or failed result leaves
			// scroll loading as it was.
			if (mIsKeywordSearch) {
				mGoods.clear();
			}
			if (goods != null && goods.size() > 0) {
				// Only the first item's hasNext flag is read; the flags of the other items are
				// ignored.
				Goods g = goods.get(0);
				if(!g.isHasNext()){
					mPGridView.setScrollLoadEnabled(false);
				}else if(g.isHasNext()){
					mPGridView.setScrollLoadEnabled(true);
				}
				
				if (!mIsKeywordSearch) {
					// Example: the first load returns 10 goods for page 1, so mCurrPage becomes 2
					// and the next scroll asks for page 2.
					mCurrPage++;
					mGoods.addAll(goods);
				} else {
					// the first page was just loaded, so the next request asks for page 2
					mCurrPage = 2;
					mGoods.clear();
					mGoods.addAll(goods);
				}
			}
			Log.i("mGoods.size():" + mGoods.size());
			mAdapter.notifyDataSetChanged();
		}
	}

}
