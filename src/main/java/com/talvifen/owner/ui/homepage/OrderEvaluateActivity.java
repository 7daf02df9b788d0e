/*
 * Shows the goods of one order, named by the "orderId" extra, each with a button that opens
 * GoodsEvaluateActivity for that item. LoadThread fetches the order detail on a plain background
 * thread and posts a result code to mHandler. On success, initOrder parses the order's goods JSON
 * string and swaps the contents of the adapter's list. A load starts in onCreate, through init,
 * and again in every onResume, so two loads run on first display, and coming back from an
 * evaluation reloads the evaluated state.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.Goods;
import com.talvifen.model.ServiceOrder;
import com.talvifen.owner.ui.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class OrderEvaluateActivity extends BaseActivity {

	private ListView listView;
	private GoodsAdapter mAdapter;
	private List<Goods> mGoods;
	private ServiceOrder mOrder;
	private String mOrderId;
	/**
	 * Shared loader instance, used both to display thumbnails and to cancel a pending display when
	 * a row has no picture.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Message.what codes sent from LoadThread to mHandler; they only need to be distinct from each
	 * other.
	 */
	private static final int LOAD_SUCCESS = 258;
	private static final int LOAD_FAIL = 259;
	private static final int NOT_CONNECT_TO_SERVER = 260;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		// Read once; every load URL and every evaluate Intent uses this id.
		mOrderId = getIntent().getStringExtra("orderId");
		init();
	}

	private void init(){
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.listView);
		// Placeholder until LoadThread assigns the parsed order.
		mOrder = new ServiceOrder();

		mGoods = new ArrayList<Goods>();
		mAdapter = new GoodsAdapter(mGoods, this);
		listView.setAdapter(mAdapter);
		new Thread(new LoadThread()).start();
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread(new LoadThread()).start();
	}

	/**
	 * Runs on the UI thread from mHandler. goodsId, goodsName and goodsUrl are required: if one is
	 * missing, a JSONException ends the loop, and only the goods parsed before it are kept.
	 * numbers, reviews, unitPrice and asState each have their own try block, so a missing key
	 * leaves only that field unset. For example,
	 * [{"goodsId":"7","goodsName":"Tea","goodsUrl":"a.jpg"}] yields one Goods with an id, a name
	 * and a picture.
	 */
	private void initOrder() {
		if (mOrder != null
				&& !PublicFunction.isStringNullOrEmpty(mOrder.getGoods())) {
			JSONArray array;
			List<Goods> gds = new ArrayList<Goods>();
			try {
				array = new JSONArray(mOrder.getGoods());
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Goods gs = new Goods();
					gs.setGoodsId(object.getString("goodsId"));
					gs.setGoodsName(object.getString("goodsName"));
					gs.setPicUrl(object.getString("goodsUrl"));
					try {
						gs.setNumber(object.getInt("numbers"));
					} catch (JSONException e) {
					}
					try {
						gs.setIsEvaluate(object.getString("reviews"));
					} catch (JSONException e) {
					}
					try {
						gs.setSalePrice(object.getDouble("unitPrice"));
					} catch (JSONException e) {
					}
					try {
						gs.setCpState(object.getInt("asState"));
					} catch (JSONException e) {
					}
					gds.add(gs);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Log.i("gds.size()=" + gds.size());

			// The list is cleared and refilled rather than reassigned because the adapter holds
			// this instance.
			mGoods.clear();
			mGoods.addAll(gds);
			Log.i("mGoods.size()=" + mGoods.size());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The Handler is built during construction on the main thread, so it is bound to the main
	 * Looper and handleMessage may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}

			switch (msg.what) {
			case LOAD_SUCCESS:
				initOrder();
				break;
			case LOAD_FAIL:
				showCustomToast(getString(R.string.request_fail));
				break;
			case NOT_CONNECT_TO_SERVER:
				showCustomToast(getString(R.string.not_connect_to_server));
				break;
			}
		}

	};

	/**
	 * Network I/O and parsing happen off the main thread here. The parsed order is stored in
	 * mOrder before LOAD_SUCCESS is sent, so initOrder reads the new order.
	 */
	private class LoadThread implements Runnable {

		@Override
		public void run() {
			ParseTool tool = new ParseTool();
			String url = "";
			InputStream is = null;
			try {
				url = "http://owner.example/qpi/"
						+ "rest/goodsModuleInfo/getOrderDetail?orderId="
						+ mOrderId;
				Log.i("load order detail url:" + url);
				is = tool.getUrlDataOfGet(url, false);
				// A null stream counts as a failed request. An IOException is reported as no
				// server connection, and URI and XML errors as a failed request.
				if (is == null) {
					mHandler.sendEmptyMessage(LOAD_FAIL);
				} else {
					mOrder = tool.getOrderDetail(is);
					Log.i("mOrder.getGoods=" + mOrder.getGoods());
					mHandler.sendEmptyMessage(LOAD_SUCCESS);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NOT_CONNECT_TO_SERVER);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOAD_FAIL);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}

		}

	}
	private class GoodsAdapter extends BaseAdapter {

		private List<Goods> mData;
		private Context mContext;
		private DisplayImageOptions mOptions;

		public GoodsAdapter(List<Goods> data, Context context) {
			this.mData = data;
			this.mContext = context;

			// Thumbnails are cached in memory and on disk, scaled exactly to the view, rotated by
			// EXIF data and drawn with corner radius 20. The null placeholders leave the view
			// empty while loading and on failure.
			mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Goods; code that needs the item reads mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call but is replaced by the tagged one when a row is
			// recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_evaluate_goods_item, null);
				holder.imageView = (SquareImageView) convertView
						.findViewById(R.id.goods_pic);
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.evaluate = (TextView) convertView
						.findViewById(R.id.evaluate_goods);
				// The evaluate button's own text and colours are saved once per inflated row, so a
				// recycled row can restore them after it has shown the evaluated state.
				holder.evaluateText = holder.evaluate.getText();
				holder.evaluateColors = holder.evaluate.getTextColors();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Goods goods = mData.get(position);
			// A reviews value of "1" marks the item as already evaluated. Any other value, null
			// included, re-enables the button and restores the saved text and colours, because a
			// recycled row may last have shown an evaluated item.
			if("1".equals(goods.getIsEvaluate())){
				holder.evaluate.setEnabled(false);
				holder.evaluate.setText("已评价");
				holder.evaluate.setTextColor(Color.BLACK);
			} else {
				holder.evaluate.setEnabled(true);
				holder.evaluate.setText(holder.evaluateText);
				holder.evaluate.setTextColor(holder.evaluateColors);
			}
			// The listener is rebound on each bind so that it captures this row's goods; the
			// button is disabled for evaluated items and then takes no clicks.
			holder.evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderEvaluateActivity.this, GoodsEvaluateActivity.class);
					intent.putExtra("goodsId", goods.getGoodsId());
					intent.putExtra("orderId", mOrderId);
					startActivity(intent);
				}
			});
			holder.goodsName.setText(goods.getGoodsName());
			// With no picture, any pending load for this recycled view is cancelled first, so a
			// late image from the row's previous item cannot appear, and then the image is
			// cleared.
			if (PublicFunction.isStringNullOrEmpty(goods.getPicUrl())) {
				mImageLoader.cancelDisplayTask(holder.imageView);
				holder.imageView.setImageBitmap(null);
			} else {
				// The stored path is passed through getThumbnailUrl with argument 1 and prefixed
				// with the server base address.
				displayImage("http://owner.example/qpi/"
						+ PublicFunction.getThumbnailUrl(goods.getPicUrl(),
								1),
								holder.imageView);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			private SquareImageView imageView;
			private TextView goodsName, evaluate;
			private CharSequence evaluateText;
			private ColorStateList evaluateColors;
		}

		/**
		 * Only failure and cancellation change the view, clearing it so no stale bitmap stays;
		 * start and completion are only logged.
		 */
		private void displayImage(String url, ImageView full_image) {
			mImageLoader.displayImage(url, full_image, mOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							Log.i("onLoadingStarted imageUri:" + imageUri);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Log.i("onLoadingFailed imageUri:" + imageUri);
							ImageView imageView = (ImageView) view;
							if (imageView != null) {
								imageView.setImageBitmap(null);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Log.i("onLoadingComplete imageUri:" + imageUri);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							ImageView imageView = (ImageView) view;
							if (imageView != null) {
								imageView.setImageBitmap(null);
							}
						}
					});
		}
	}
}
