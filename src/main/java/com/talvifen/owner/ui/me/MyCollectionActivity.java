/*
 * Lists the user's favorite goods for one category at a time, fetched from a REST endpoint and
 * shown with names, prices and rounded thumbnails. The type field holds the current category code.
 * Clicking a category button changes that code, updates each button's selected state and text
 * color, and starts LoadingInfoAsync, which also runs on every onResume. The task empties mData
 * before its request and fills it with the parsed result afterwards, and MyAdapter renders that
 * same list. Item clicks open a detail screen chosen by type and pass along the goods id.
 */
package com.talvifen.owner.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.TeamBuyingGoodDetailActivity;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private Button mBtnGood;
	private Button mBtnLimitBuy;
	private Button mBtnTeamBuy;
	
	private ListView listview;
	
	/**
	 * Category code sent as the type query parameter; 7 is the starting value and matches the
	 * goods button, which init marks as selected.
	 */
	private int type = 7;
	
	/**
	 * Shared by the activity and MyAdapter, which receives this same list; it is changed only on
	 * the UI thread, in onPreExecute and onPostExecute.
	 */
	private List<goodsBeans> mData = new ArrayList<goodsBeans>();
	private BaseAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new LoadingInfoAsync().execute();
	}

	private void init() {
		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.my_collection));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mBtnGood = (Button) findViewById(R.id.type_goods_btn);
		mBtnGood.setOnClickListener(this);
		mBtnGood.setSelected(true);
		mBtnLimitBuy = (Button) findViewById(R.id.type_buying_btn);
		// The limit-buy button is hidden, so the category can be switched here only through the
		// goods and team-buy buttons.
		mBtnLimitBuy.setVisibility(View.GONE);
		mBtnTeamBuy = (Button) findViewById(R.id.type_teambuying_btn);
		mBtnTeamBuy.setOnClickListener(this);
		
		
		myAdapter = new MyAdapter(this, mData);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(myAdapter);
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each case sets type and leaves exactly one button selected with white text while the
		// others turn black; the default case keeps type unchanged but still reloads below.
		switch (v.getId()) {
		case R.id.type_goods_btn:
			type = 7;
			mBtnGood.setSelected(true);
			mBtnLimitBuy.setSelected(false);
			mBtnTeamBuy.setSelected(false);
			mBtnGood.setTextColor(getResources().getColor(R.color.white));
			mBtnLimitBuy.setTextColor(getResources().getColor(R.color.black));
			mBtnTeamBuy.setTextColor(getResources().getColor(R.color.black));
			break;

		case R.id.type_buying_btn:
			type = 3;
			mBtnGood.setSelected(false);
			mBtnLimitBuy.setSelected(true);
			mBtnTeamBuy.setSelected(false);
			mBtnGood.setTextColor(getResources().getColor(R.color.black));
			mBtnLimitBuy.setTextColor(getResources().getColor(R.color.white));
			mBtnTeamBuy.setTextColor(getResources().getColor(R.color.black));
			break;
			
		case R.id.type_teambuying_btn:
			type = 4;
			mBtnGood.setSelected(false);
			mBtnLimitBuy.setSelected(false);
			mBtnTeamBuy.setSelected(true);
			mBtnGood.setTextColor(getResources().getColor(R.color.black));
			mBtnLimitBuy.setTextColor(getResources().getColor(R.color.black));
			mBtnTeamBuy.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
		
		// Reloads after every click, including a click on the button that is already selected.
		new LoadingInfoAsync().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type 4 opens the team-buying detail with the extra goodsId; every other type opens the
		// goods detail with the extra extra_prefix, plus is_limit_buying when type is 3.
		if (type == 4) {
			Intent intent = new Intent(this, TeamBuyingGoodDetailActivity.class);
			// position indexes mData directly, because that list backs the adapter.
			intent.putExtra("goodsId", mData.get(position).getGoodsId());
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			if (type == 3) {
				intent.putExtra("is_limit_buying", true);
			}
			intent.putExtra("extra_prefix", mData.get(position).getGoodsId());
			startActivity(intent);
		}
	}

	
	private class LoadingInfoAsync extends AsyncTask<Void, Void, List<goodsBeans>>{
		
		@Override
		protected List<goodsBeans> doInBackground(Void... arg0) {
			
			String userId = PublicFunction.getPrefString("userId", "");
			// Built on the background thread from the type field at that moment and the stored
			// userId; an empty string is sent when no userId is stored.
			String url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getFavoritesByType?type="+type+"&userId="+userId;
			ParseTool tool = new ParseTool();
			List<goodsBeans> tempgoods = null;
			try {
				// A null stream ends the task with null, and onPostExecute reports that as a
				// failure.
				InputStream in = tool.getUrlDataOfGet(url, false);
				if(in == null){
					return null;
				}
				tempgoods =  tool.getMyFavGoodsBeansList(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempgoods;
		}
		
		@Override
		protected void onPreExecute() {
			// Clearing before the request leaves the list empty while loading, and it stays empty
			// if the request fails.
			mData.clear();
			myAdapter.notifyDataSetChanged();
			super.onPreExecute();
			
		}
		
		@Override
		protected void onPostExecute(List<goodsBeans> result) {
			super.onPostExecute(result);
			// Dismissed unconditionally, although this task does not show the dialog itself.
			dismissLoadingDialog();
			// A non-empty result replaces the contents. For the other cases, null shows the toast,
			// while an empty list matches neither condition, so the list simply stays empty with
			// no message.
			if(result != null && result.size()>0){
				mData.clear();
				mData.addAll(result);
				myAdapter.notifyDataSetChanged();
			} else if (result == null || result.size() != 0) {
				showCustomToast("网络请求失败");
			}
		}
		
	}
	
	
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private List data;

		public MyAdapter(Context context, List data) {
			this.context = context;
			this.data = data;
			// These options apply to every row: no placeholder images, caching in memory and on
			// disk, EXIF orientation, exact scaling, and corners rounded with radius 20.
			mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
					.showImageForEmptyUri(null).showImageOnFail(null)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(20))
					.build();
		}
		
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// View recycling: a new row is inflated only when no recycled view is offered, and its
			// child views are cached in a Holder set as the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_collections_listview_item, null);
				holder.imageIcon = (ImageView) convertView
						.findViewById(R.id.good_icon);
				holder.textName = (TextView) convertView.findViewById(R.id.good_name);
				holder.textPrice = (TextView) convertView.findViewById(R.id.good_price);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Reads from mData rather than the data field; both refer to the same list.
			holder.textName.setText(mData.get(position).getGoodsName());
			holder.textPrice.setText(mData.get(position).getGoodsPrice());
			// The goods URL from the server is relative, so it is appended to the service base
			// path.
			String fullurl = "http://owner-service.example/qpi/" + mData.get(position).getGoodsUrl();
			displayImage(fullurl, holder.imageIcon);

			return convertView;
		}

		class Holder {
			private ImageView imageIcon;
			private TextView textName;
			private TextView textPrice;
			
		}
		
		
		private void displayImage(String url, ImageView full_image) {
			// The listener clears the image only on failure or cancel, so a recycled row does not
			// keep the previous row's picture; start and success need no extra work because the
			// loader sets the bitmap itself.
			mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener(){
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Log.i("onLoadingFailed imageUri:" + imageUri);
					Log.i("position:" + view.getTag() +  "onLoadingFailed view.getWidth():" + view.getWidth());

					ImageView imageView = (ImageView)view;
					if(imageView != null){
						imageView.setImageBitmap(null);
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.i("onLoadingComplete imageUri:" + imageUri);
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					ImageView imageView = (ImageView)view;
					if(imageView != null){
						imageView.setImageBitmap(null);
					}
				}
			});
		}
		
	}
	
}
