/*
 * Shows the goods of one seller, whose id and title come from the launching intent's sellerId and
 * sellerName extras. onCreate builds the list with pull-down refresh turned off and starts
 * LoadAroundBusinessTask, which fetches all of the seller's goods in one request and, on success,
 * replaces the contents of mGoods. The inner GoodsAdapter draws each GoodsCar with its name, price
 * and first picture, loading pictures through Universal Image Loader with rounded corners. Tapping
 * a row opens GoodsDetailActivity with that item's goods id.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.Comment;
import com.talvifen.model.GoodsCar;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.ParseTool;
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

import org.xmlpull.v1.XmlPullParserException;

public class SellerDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private Context mContext;
	private ListView mListView;
	private BaseAdapter mGoodsAdapter;
	/**
	 * Backing list drawn by GoodsAdapter, which keeps this same reference; it is changed only in
	 * onPostExecute on the main thread.
	 */
	private ArrayList<GoodsCar> mGoods;
	/**
	 * Filled by the worker thread with the parsed response and copied into mGoods on success, so
	 * the adapter's list object is never swapped.
	 */
	private ArrayList<GoodsCar> mGoodsTemp;
	private PullToRefreshListView mPListView;
	private TextView mTvTitle;
	private String sellerName;
	private String sellerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		
		// If sellerId is missing, string concatenation puts the text null into the request URL.
		sellerId = getIntent().getStringExtra("sellerId");
		sellerName = getIntent().getStringExtra("sellerName");
		
		// init has to run before refreshData because onPostExecute uses mGoods and mGoodsAdapter,
		// which are created there.
		init();
		
		refreshData();
	}


	private void init() {
		mContext = this;
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(sellerName);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mPListView = (PullToRefreshListView) findViewById(R.id.listView);
		// The whole seller list arrives in one request, so pull-down refresh is turned off.
		mPListView.setPullRefreshEnabled(false);
		mListView = mPListView.getRefreshableView();
		mGoods = new ArrayList<GoodsCar>();
		mGoodsTemp = new ArrayList<GoodsCar>();
		mGoodsAdapter = new GoodsAdapter(SellerDetailActivity.this, mGoods);
		mListView.setAdapter(mGoodsAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshData() {
		LoadAroundBusinessTask task = new LoadAroundBusinessTask();
		task.execute();
	}

	/**
	 * Fetches every good of sellerId in one GET; the result is 1 when rows are found, 2 when there
	 * are none (a null parse included), -1 on IOException and 0 on a URI or XML parse error.
	 */
	private class LoadAroundBusinessTask extends AsyncTask<Void, Void, Integer> {

		private List<Comment> serviceList;
		private List<Comment> goodsList; 

		@Override
		protected Integer doInBackground(Void... params) {

			ParseTool parseTool = new ParseTool();
			String url = "http://service.example/qpi/rest/goodsModuleInfo/getGoodsBySeller"
							+ "?sellerId=" + sellerId;
			int rs = 0;
			try {
				InputStream is = parseTool.getUrlDataOfGet(url, false);
				mGoodsTemp = parseTool.getGoodsCar(is);
				if (mGoodsTemp != null && mGoodsTemp.size() > 0) {
					rs = 1;
				} else {
					rs = 2;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The separate -1 code lets onPostExecute show the not_connect_to_server message
				// instead of the generic failure.
				rs = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				rs = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				rs = 0;
			}
			return rs;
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
			if (result == 1) {
				// The list is replaced rather than appended to, so a reload triggered by
				// onActivityResult does not duplicate rows.
				mGoods.clear();
				if (mGoodsTemp != null) {
					mGoods.addAll(mGoodsTemp);
				}
				mGoodsAdapter.notifyDataSetChanged();
			} else if (result == 2) {
				showCustomToast(getString(R.string.no_data));
			} else if (result == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			} else {
				showCustomToast(getString(R.string.select_fail));
			}
		}
	}
	
	/**
	 * Request code 257; a RESULT_OK result carrying it reloads the seller's goods.
	 */
	private final int EDIT_COMMENTS = 256 + 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == EDIT_COMMENTS) {
			refreshData();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		i.setClass(SellerDetailActivity.this, GoodsDetailActivity.class);
		// The clicked position indexes mGoods, the same list GoodsAdapter draws from, and the
		// goods id is passed under the key extra_prefix.
		i.putExtra("extra_prefix", mGoods.get(position).getGoodsId());
		startActivity(i);
	}
	
	private class GoodsAdapter extends BaseAdapter{

		private List<GoodsCar> list;
		private Context context;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		
		public GoodsAdapter(Context context, List<GoodsCar> list){
			this.context = context;
			this.list = list;
			// The options are shared by every row: no placeholder images, memory and disk caching,
			// EXIF-aware decoding, exact scaling and a 20-pixel corner radius.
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
		}
		
		@Override
		public int getCount() {
			return list.size() == 0 ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("WrongViewCast")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; the price, area, time and
			// check views are hidden once at that point, and recycled rows keep that state.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.house_sales_publish_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.info_name);
				holder.picture = (SquareImageView) convertView.findViewById(R.id.iv_publish);
				holder.content = (TextView) convertView.findViewById(R.id.info_roomtype);
				convertView.findViewById(R.id.info_price).setVisibility(View.GONE);
				convertView.findViewById(R.id.info_area).setVisibility(View.GONE);
				convertView.findViewById(R.id.info_time).setVisibility(View.GONE);
				convertView.findViewById(R.id.info_check).setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			GoodsCar goods = list.get(position);
			holder.name.setText(goods.getGoodsName());
			// The content text view shows the goods price.
			holder.content.setText(goods.getGoodsPrice());
			// The picture field may hold several comma-separated paths, and only the first is
			// shown, e.g. a.jpg,b.jpg gives a.jpg, which is then appended to the service base
			// path.
			if(goods.getGoodsPic() != null && !goods.getGoodsPic().equals("")){
				String pic;
				if(goods.getGoodsPic().contains(",")){
					String[] usrUrl;
					usrUrl = goods.getGoodsPic().split(",");
					pic = usrUrl[0];
				}else{
					pic = goods.getGoodsPic();
				}
				displayImage("http://service.example/qpi/" + pic, holder.picture);
			}else{
				// Cancelling first stops a pending load from this recycled row's previous item
				// from later overwriting the default picture.
				imageLoader.cancelDisplayTask(holder.picture);
				holder.picture.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_icon));
			}
			return convertView;
		}
		
		private class ViewHolder{
			private TextView name;
			private TextView content;
			private SquareImageView picture;
		}
		
		private void displayImage(String path, ImageView image) {
			imageLoader.displayImage(path, image, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Because the options set no fail image, a failed load leaves the view empty
					// instead of showing a fallback picture.
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageView imageView = (ImageView) view;
					// The bitmap is wrapped with radius 20 and zero margin, matching the
					// RoundedBitmapDisplayer in the options.
					imageView.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(loadedImage, 20, 0));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			}); 
		}
	}

}
