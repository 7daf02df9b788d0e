/*
 * Shows one goods or service order, loaded by id from the server. onCreate reads the order id and
 * order type from the launching intent, builds the views, shows a loading dialog and runs
 * LoadThread on a pooled thread. LoadThread downloads and parses the order into mOrder and posts a
 * result code to mHandler. On success mHandler calls initOrder on the UI thread, which fills the
 * labels, the photo list and the goods list. The goods list is shared in place with GoodsAdapter,
 * whose after-sales button can open an apply screen whose OK result triggers a fresh load.
 */
package com.talvifen.owner.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.Goods;
import com.talvifen.model.OFile;
import com.talvifen.model.ServiceOrder;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.ServiceDetailActivity;
import com.talvifen.util.Log;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class GoodsOrderDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Result codes LoadThread posts to mHandler; handleMessage tells them apart by these values.
	 */
	private static final int LOAD_FAIL = 259;
	private static final int LOAD_SUCCESS = 258;
	private static final int NOT_CONNECT_TO_SERVER = 260;
	/**
	 * Starts as an empty ServiceOrder from init and is replaced on the loader thread by the parsed
	 * result; initOrder also copes with it being null.
	 */
	private ServiceOrder mOrder;
	/**
	 * The very list GoodsAdapter reads, so it is refilled in place and never reassigned.
	 */
	private List<Goods> mGoods;
	/**
	 * Used only to log how long the request took.
	 */
	private long mRequestTime;
	private LinearLayout mLayoutRemark;
	private LinearLayout mPriceLayout;
	private LinearLayout mPhotoLayout;
	private List<OFile> mPhotoUrls;
	private String mOrderId;
	private TextView mTvState;
	private TextView mTvCode;
	private TextView mTvTotalPrice;
	private TextView mTvServicePrice;
	private TextView mTvElsePrice;
	private TextView mTvNumber;
	private TextView mTvOwnerName;
	private TextView mTvOwnerPhone;
	private TextView mTvOwnerAddr;
	private TextView mTvTime;
	private TextView mTvRemarks;
	private TextView mTvCoupons;
	private TextView mCouponsPriceLb;
	private TextView mServicePriceLb;
	private BaseAdapter mAdapter;
	private ListView mListView;
	private TextView mSellerName;
	private TextView mProjectName;
	private TextView mTvTitle;
	private TextView mTvPicture;
	private TextView mTvpayment;
	/**
	 * Order kind from the intent: "service" changes the payment and price labels, and "physical"
	 * or "service" picks the detail screen opened from the goods list.
	 */
	private String type;
	/**
	 * Request code for the after-sales apply screen; an OK result from it reloads the order.
	 */
	private final int REQ_AFTER_SALES_APPLY = 261;
	/**
	 * Built without a Looper argument on the thread creating the activity, so handleMessage runs
	 * on the UI thread and may touch views; the loading dialog is dismissed first for every
	 * outcome.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isLoadingDialogShow()){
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
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_order_detail);
		mOrderId = getIntent().getStringExtra("extra_prefix");
		type = getIntent().getStringExtra("extra_prefix2");
		// init must run before the load starts, because a success message calls initOrder, which
		// writes into the views and lists created there.
		init();
		showLoadingDialog(getString(R.string.loading));
		// Keeps the network call off the UI thread; onActivityResult does the same job with a
		// plain Thread.
		ThreadManager.getLongPool().execute(new LoadThread());
	}

	private void init(){
		mPhotoUrls = new ArrayList<OFile>();
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.order_detail));
		
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		TextView textview = (TextView) findViewById(R.id.textRight);
		textview.setText(getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_service_area_tv));
		textview.setVisibility(View.VISIBLE);
		mOrder = new ServiceOrder();
		mGoods = new ArrayList<Goods>();
		mTvState = (TextView) findViewById(R.id.state);
		mTvCode = (TextView) findViewById(R.id.code);
		mTvTotalPrice = (TextView) findViewById(R.id.totalPrice);
		mTvServicePrice = (TextView) findViewById(R.id.servicePrice);
		mTvElsePrice = (TextView) findViewById(R.id.elsePrice);
		mTvNumber = (TextView) findViewById(R.id.number);
		mTvOwnerName = (TextView) findViewById(R.id.ownerName);
		mTvOwnerPhone = (TextView) findViewById(R.id.phone);
		mTvOwnerAddr = (TextView) findViewById(R.id.address);
		mTvTime = (TextView) findViewById(R.id.time);
		mTvRemarks = (TextView) findViewById(R.id.remarks);
		mLayoutRemark = (LinearLayout) findViewById(R.id.remarksLayout);
		mPhotoLayout = (LinearLayout) findViewById(R.id.photoLayout);
		mPhotoLayout.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.goodsListView);
		// The adapter holds the mGoods reference, which initOrder later refills.
		mListView.setAdapter(mAdapter = new GoodsAdapter(mGoods,this));
		mListView.setOnItemClickListener(this);
		mProjectName = (TextView) findViewById(R.id.projectName);
		mSellerName = (TextView) findViewById(R.id.sellerName);
		mTvpayment = (TextView) findViewById(R.id.payment);
		mServicePriceLb = (TextView) findViewById(R.id.ServicePriceLabel);
		mCouponsPriceLb = (TextView) findViewById(R.id.CouponsPriceLabel);
		mTvCoupons = (TextView) findViewById(R.id.coupons);
	}
	
	
	/**
	 * Passes the order id under "orderId", not the "extra_prefix" key this screen itself receives.
	 */
	public void onRightClicked(View v) {
		Intent intent = new Intent();
		intent.putExtra("orderId", mOrderId);
		intent.setClass(this, OrderFeedBackActivity.class);
		startActivity(intent);
	}
	
	private void initOrder(){
		if(mOrder == null || PublicFunction.isStringNullOrEmpty(mOrder.getFilePath())){
			mPhotoLayout.setVisibility(View.GONE);
		}
		// Cleared first so that a reload does not append the photos a second time.
		mPhotoUrls.clear();
		if(mOrder != null && !PublicFunction.isStringNullOrEmpty(mOrder.getFilePath())){
			// File paths come as one comma-separated string, e.g. "a.jpg,b.jpg" becomes two OFile
			// entries, each of type 2.
			String[] paths = mOrder.getFilePath().split(",");
			for(int i = 0; i < paths.length; i++){
				String path = paths[i];
				OFile ofile = new OFile();
				ofile.setType(2);
				ofile.setFilePath(path);
				mPhotoUrls.add(ofile);
			}
		}
		
		if(mOrder != null){
			// Always prints two decimals, e.g. 50.5 becomes "50.50".
			DecimalFormat df = new DecimalFormat("######0.00"); 
			mTvState.setText(mOrder.getStateText());
			mTvCode.setText(mOrder.getCode());
			mTvTotalPrice.setText("￥"+mOrder.getMoney());
			// The service price is the total minus the delivery money: money 58.5 with sendMoney
			// "8" shows "￥50.50". sendMoney must parse as a number here. Without it the total is
			// shown unformatted.
			if(!PublicFunction.isStringNullOrEmpty(mOrder.getSendMoney())){
				double temp = Double.valueOf(mOrder.getSendMoney());
				double price = mOrder.getMoney()-temp;
				mTvServicePrice.setText("￥"+df.format(price));
			}else{
				mTvServicePrice.setText("￥"+mOrder.getMoney());
			}
			mTvElsePrice.setText(mOrder.getSendMoney());
			mTvOwnerName.setText(mOrder.getOwnerName());
			mTvOwnerPhone.setText(mOrder.getOwnerPhone());
			mTvOwnerAddr.setText(mOrder.getOwnerAddr());
			mTvTime.setText(mOrder.getCreateDate());
			// The whole remarks row is hidden when there are no remarks.
			if(!PublicFunction.isStringNullOrEmpty(mOrder.getRemarks())){
				mTvRemarks.setText(mOrder.getRemarks());
			}else{
				mLayoutRemark.setVisibility(View.GONE);
			}
			mProjectName.setText(mOrder.getProjectName());
			mSellerName.setText(mOrder.getSellerName());
			
			Log.i("mOrder.getPayment()="+mOrder.getPayment());
			Log.i("mOrder.getPayment()="+(mOrder.getPayment() == 0));
			
			// Non-service orders keep the layout's own price and coupon labels; payment 0 picks
			// the first wording in either branch.
			if("service".equals(type)){
				if(mOrder.getPayment() == 0){//先付款后服务，后付款再服务
					mTvpayment.setText("先付费服务");
				}else{
					mTvpayment.setText("后付费服务");
				}
				mCouponsPriceLb.setText("优惠券");
				mServicePriceLb.setText("服务金额");
			}else{
				if(mOrder.getPayment() == 0){//线上支付
					mTvpayment.setText("在线支付");
				}else{//货到付款
					mTvpayment.setText("货到付款");
				}
			}
			
			if(!PublicFunction.isStringNullOrEmpty(mOrder.getCouponsId())){
				String cpType = "";
				int typeInt;
				// A cpType longer than one character is read as a comma-separated list and only
				// its first entry counts, so "3,1" gives 3. Codes outside 1 to 5 leave the type
				// name empty but still show the saved amount.
				if(mOrder.getCpType().length()>1){
					typeInt = Integer.valueOf(mOrder.getCpType().split(",")[0]);
				}else{
					typeInt = Integer.valueOf(mOrder.getCpType());
				}
				switch (typeInt) {
				case 1:
					cpType = "现金券";
					break;
				case 2:
					cpType = "折扣券";
					break;
				case 3:
					cpType = "满减券";
					break;
				case 4:
					cpType = "买赠券";
					break;
				case 5:
					cpType = "福利券";
					break;
				default:
					break;
				}
				mTvCoupons.setText("使用 " + cpType + " 节省:" + mOrder.getCouponsMoney() + "元");
			}else{
				mTvCoupons.setText("未使用优惠券");
			}
			
			// When the order carries no goods JSON, the list from an earlier load stays as it was.
			if(!PublicFunction.isStringNullOrEmpty(mOrder.getGoods())){
				List<Goods> gds = new ArrayList<Goods>();
				try {
					JSONArray array = new JSONArray(mOrder.getGoods());
					for(int i = 0; i < array.length(); i++){
						JSONObject object = array.getJSONObject(i);
						Goods gs = new Goods();
						// goodsId, goodsName and goodsUrl are required: a missing one throws out
						// of the loop, and the goods parsed before it are still shown.
						gs.setGoodsId(object.getString("goodsId"));
						gs.setGoodsName(object.getString("goodsName"));
						gs.setPicUrl(object.getString("goodsUrl"));
						// Quantity, unit price and after-sales state are optional; a missing key
						// keeps the Goods default.
						try{
							gs.setNumber(object.getInt("numbers"));
						}catch (JSONException e) {
						}
						try{
							double price = object.getDouble("unitPrice");
							gs.setSalePrice(price);
						}catch (JSONException e) {
						}

						try{
							gs.setCpState(object.getInt("asState"));
						}catch (JSONException e) {
						}
						gds.add(gs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Refilled in place so that the adapter's reference stays valid;
				// notifyDataSetChanged then redraws the rows.
				mGoods.clear();
				mGoods.addAll(gds);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results count; request code 0 from the photo browser falls through to default.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			case REQ_AFTER_SALES_APPLY://退货申请，立马刷新数据
				showLoadingDialog(getString(R.string.loading));
				new Thread(new LoadThread()).start();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}
	
	private class LoadThread implements Runnable{
		@Override
		public void run() {
			ParseTool tool = new ParseTool();
			try {
				// The order id is appended to the query string as it is, without encoding.
				String url = "http://server.example/qpi/rest/goodsModuleInfo/getOrderDetail?orderId="+mOrderId;
				Log.i("load order detail url:" + url);
				mRequestTime = System.currentTimeMillis();
				InputStream is = tool.getUrlDataOfGet(url,false);
				// Integer division of milliseconds, so 1999 ms logs as "1s".
				Log.i("response time:" + (System.currentTimeMillis() - mRequestTime) / 1000 + "s");
				if(is == null){
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}else{
					// mOrder is set here on the loader thread before the message is sent, so
					// initOrder reads the new order when it handles LOAD_SUCCESS.
					mOrder = tool.getOrderDetail(is);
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

	@Override
	public void onClick(View v) {
		if(v == mPhotoLayout){
			Intent intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("mCanDelete", false);
			// mPhotoUrls is the ArrayList created in init, so the cast holds; the browser opens
			// read-only, with deletion off.
			intent.putExtra("photos", (Serializable) mPhotoUrls);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Goods goods = (Goods)parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		if("physical".equals(type)){
			intent.setClass(this, GoodsDetailActivity.class);
			intent.putExtra("extra_prefix", goods.getGoodsId());
		}else if("service".equals(type)){
			intent.setClass(this, ServiceDetailActivity.class);
			intent.putExtra("service", goods.getGoodsId());
		}
		startActivity(intent);
	}
	
	
	/**
	 * Binds each Goods to a row with name, quantity, a rounded thumbnail and an after-sales button
	 * that leads either to applying or to the existing request.
	 */
	class GoodsAdapter extends BaseAdapter{
		
		private List<Goods> mData;
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;
		
		public GoodsAdapter(List<Goods> data,Context context){
			this.mData = data;
			this.mContext = context;
			mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(null)
			.showImageForEmptyUri(null)
			.showImageOnFail(null)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(20))//设置成圆角
			.build();
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// On the recycled path this new holder is dropped for the one stored in the view's
			// tag.
			ViewHolder holder = new ViewHolder();
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_goods_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.afterSales = (Button) convertView.findViewById(R.id.after_sales);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final Goods goods = mData.get(position);
			holder.name.setText(goods.getGoodsName());
			holder.number.setText("X"+goods.getNumber());
			if (PublicFunction.isStringNullOrEmpty(goods.getPicUrl())) {
				holder.imageView.setImageResource(R.drawable.normal_display);
			} else {
				// An empty picture path shows the default drawable; otherwise the thumbnail path
				// is prefixed with the server base.
				String url = "http://server.example/qpi/"+PublicFunction.getThumbnailUrl(goods.getPicUrl(), 1);
				displayImage(url,holder.imageView);
			}
			
			// The listener is set again on every bind so that a recycled row acts on the goods now
			// at this position.
			holder.afterSales.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// State 0 opens the apply screen for a result, so the order reloads after it;
					// any other state opens the detail screen.
					if(goods.getCpState() == 0){
						Intent intent = new Intent(mContext,AfterSalesApplyActivity.class);
						intent.putExtra("extra_prefix", mOrderId);
						intent.putExtra("extra_prefix2", goods);
						startActivityForResult(intent, REQ_AFTER_SALES_APPLY);
					}else{
						Intent intent = new Intent(mContext,AfterSalesDetailActivity.class);
						intent.putExtra("extra_prefix",mOrderId);
						intent.putExtra("extra_prefix2",goods);
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * Uses the adapter's memory and disk cached options; a failed load falls back to the
		 * default drawable.
		 */
		private void displayImage(String url,final ImageView full_image){
			mImageLoader.displayImage(url, full_image,mOptions,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Log.i("onLoadingStarted imageUri:" + imageUri);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Log.i("onLoadingFailed imageUri:" + imageUri);
					((ImageView) view).setImageResource(R.drawable.normal_display);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.i("onLoadingComplete imageUri:" + imageUri);
					ImageView imageView=(ImageView)view;
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					Log.i("onLoadingCancelled imageUri:" + imageUri);
				}
			});
		}
		
		/**
		 * Caches a row's child views so findViewById runs only when a row is inflated.
		 */
		private class ViewHolder{
			private TextView name;
			private ImageView imageView;
			private TextView number;
			private Button afterSales;
		}
	}
}
