/*
 * Shows one mall product, loaded by the goods id passed in the launching intent, and lets the user
 * share it over WeChat, favorite it, open its seller, add it to the cart or buy it at once. Each
 * onResume runs LoadGoodsThread. Its result fills the views and then starts LoadTask, which loads
 * the seller's other goods into the horizontal "you may like" strip. Cart additions are written to
 * a local content provider and mirrored to the server, and a ContentObserver keeps the cart badge
 * current. Limited-time goods get a countdown runnable that reposts itself on mHandler each second
 * while isRun is true.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.activity.MallActivity;
import com.talvifen.dialog.BottomGoodsMenu;
import com.talvifen.model.Goods;
import com.talvifen.model.GoodsCar;
import com.talvifen.model.OFile;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.owner.ui.neighborhood.CommentListActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.DebugLog;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.talvifen.view.ActionSheetDialog.OnSheetItemClickListener;
import com.talvifen.view.ActionSheetDialog.SheetItemColor;
import com.talvifen.view.BadgeView;
import com.talvifen.view.StreamingLayout;
import com.talvifen.view.flowtagview.FlowTagLayout;
import com.talvifen.view.flowtagview.TagAdapter;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.simcpux.Util;

/**
 * One onClick method handles taps on the buttons, the main image, the name, the seller row, the
 * mall-home row and the spec tags. It tells them apart by comparing view references, so each of
 * those fields must be assigned in init before any tap arrives.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GoodsDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Prefix for every REST call and for the relative image and description paths the server
	 * returns. Strings are appended to it with no separator added.
	 */
	private static final String SERVER_ADR = "http://mall.example/qpi/";

	private TextView mTvTitle,mTvName,mTvPrice,mTvCount;
	private ImageView mImage,mIvCard,mIvNewGoods,mIvSalesGoods,mImgCollect;
	private Button mBtnAdd,mBtnRight,confirmBtn;
	private RelativeLayout mBtnToCard;
	private LinearLayout mLlSpec,mServiceLayout,mDevileryLayout,evaLayout;
	private BadgeView mBuyNumView;
	private ImageView mBuyImg;
	private ArrayList<OFile> mImgsUrl;
	private boolean mIsFirst = true;
	private DisplayImageOptions mOptions;
	private int mWidth;
	private Bitmap currentBitmap;
	private String mGoodsId;
	private Goods mGoods;
	private TextView mTvMarketPrice,mTvBrandName;
	/**
	 * Favorite state: 0 means not favorited and 1 means favorited. UpLoadIsCollectTask sets it to
	 * 2 while a remove request is in flight.
	 */
	private int userCollectStas = 0;
	/**
	 * Cart total from PublicFunction.getShoppingCartCount. The badge text shows it only while it
	 * is below 10.
	 */
	private int mGoodsCount = 0;
	/**
	 * JoinToCardThread opens the cart screen after adding only when this equals 1.
	 */
	private int mOper = -1;
	private ViewGroup mAnimMaskLayout;
	private ImageLoader mImageLoader;
	/**
	 * When true, LoadGoodsThread skips the network fetch and repaints from the current mGoods.
	 * onActivityResult sets it.
	 */
	private boolean mRefreshCount = false;
	private FinishBroadcastReceiver receiver;
	private ContentResolver resolver;
	private Resources resources;
	private MyObserver mObverser;
	private BottomGoodsMenu menuWindow;
	boolean isCheck = false;
	private boolean mIsHideSellerInfo = false;
	
	//集合、标签
	private ArrayList<String> stans;
	/**
	 * Parallel to gpath: each entry is the goods name, a newline, then the price. ImageAdapter
	 * holds these exact list objects.
	 */
	private ArrayList<String> gshuo;
	private ArrayList<String> sers;
	private ArrayList<String> devs;
	private ArrayList<String> evas;
	/**
	 * One image path per recommended item, in the same order as recomedGood, so a list position
	 * maps back to a goods id.
	 */
	private ArrayList<String> gpath;
	
	//商品详情数据
	private TextView mTvLimitTime,mTvLabel,eva1,eva2,ev,mRemainCountTv,mWeightTv;
	private View mRemainCountLayout,mWeightLayout;
	private LinearLayout showLayout,detailDelivery;
	private FrameLayout fl;
	private String model = "";
	
	//限时购
	private boolean mIsLimitBuy;
	private MyThread thread;
	/**
	 * Gate for the countdown. MyThread.run reposts itself only while this is true, so onPause
	 * stops the ticking by clearing it.
	 */
	private boolean isRun;
	/**
	 * Set in onDestroy so a detail load that finishes late does not turn the countdown back on.
	 */
	private boolean mDestroyed = false;
	private boolean goodIsNotOutTime = true;
	private boolean goodIsNotStarted = false;
	/**
	 * TextViews created for the stans entries in initPopup. They are kept so the popup is built
	 * only once.
	 */
	private ArrayList<TextView> list = new ArrayList<TextView>();
	/**
	 * Filled only by LoadTask and read by the strip's item click, which relies on its order
	 * matching gpath and gshuo.
	 */
	private ArrayList<GoodsCar> recomedGood = new ArrayList<GoodsCar>();
	private ArrayList<TextView> mTexts;
	/**
	 * Spec tag currently selected, or null. Tapping it again clears the selection.
	 */
	private TextView mChosedView;
	
	//微信分享
	private IWXAPI mIWXAPI;
	private Context mContext;
	
	//猜你喜欢数据
	private TextView tv_df_devilery;
	private FlowTagLayout goodsStyle;
	private TagAdapter<String> mTagAdapter;
	private HorizontalListView horizon;
	private ImageAdapter ia;
	//联系商家
	private TextView sellerNum,sellerName;
	private RelativeLayout sellerLayout;
	private ImageView sellerArrow;
	private PopupWindow popupWindow;
	private RelativeLayout mallHome;
	
	//适配器
	private class ImageAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        /**
         * ipath and arr are the activity's gpath and gshuo lists themselves, not copies. setData
         * must therefore update them in place and then call notifyDataSetChanged.
         */
        private ArrayList<String> ipath;
        private ArrayList<String> arr;

        public ImageAdapter(Context c,ArrayList<String> ip,ArrayList<String> ar) { 
            context = c; 
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ipath = ip;
            arr = ar;
        } 

        public int getCount() { 
            // Null-safe, so an adapter built before any data exists reports an empty list.
            return ipath==null?0:ipath.size(); 
        } 

        public Object getItem(int position) { 
            // The position is returned rather than a data object. The item click handler looks up
            // recomedGood by position instead.
            return position; 
        } 

        public long getItemId(int position) { 
            return position; 
        } 

        public View getView(int position, View convertView, ViewGroup parent) { 
        	 ViewHolder viewHolder = null;
        	// Standard view-holder reuse: inflate and cache the child views once, then read them
        	// back from the tag on recycled rows.
        	if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_you_may_like_layout, null);
                viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
                viewHolder.text = (TextView)convertView.findViewById(R.id.text);
                viewHolder.price = (TextView)convertView.findViewById(R.id.tv_like_price);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
        	 // Only the first comma-separated path is loaded. An empty path still splits into one
        	 // element, so pa[0] always exists.
        	 String[] pa = ipath.get(position).split(",");
        	 displayImage(pa[0], viewHolder.image);
          // Entries have the form name, newline, price. For "Tea\n12.5" the name is "Tea" and the
          // price is "12.5". An entry with no newline shows the placeholder price text instead.
          viewHolder.text.setText(arr.get(position).split("\n")[0]);
          if(arr.get(position).split("\n").length>1){
        	  viewHolder.price.setText(arr.get(position).split("\n")[1]);
          }else{
        	  viewHolder.price.setText("暂无售价");
          }
            return convertView; 
        } 
	}
	  /**
	   * Fetches the goods sold by the seller whose id is given, for the recommendation strip.
	   * LoadGoodsThread starts it after each successful detail load.
	   */
	  private class LoadTask extends AsyncTask<Void, Void, ArrayList<GoodsCar>>{
	    	private String string;
			public LoadTask(String str){
				this.string = str;		
			}
		    @Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(getString(R.string.download_car_request));
			}
			
			@Override										
			protected ArrayList<GoodsCar> doInBackground(Void... param) {
				try {
					ParseTool tool = new ParseTool();
					String url = SERVER_ADR + "rest/goodsModuleInfo/getGoodsBySeller?sellerId=" + string;
					InputStream input = tool.getUrlDataOfGet(url, false);
					return tool.getGoodsCar(input);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<GoodsCar> result) {
				super.onPostExecute(result);
				// The dialog may already be gone, because LoadGoodsThread dismisses its own dialog
				// around the same time.
				if(isLoadingDialogShow()){
					dismissLoadingDialog();
				}
				// A null or empty result changes nothing. A non-empty one replaces the whole list
				// before setData rebuilds the adapter's lists from it.
				if(result != null && result.size() != 0){
					// Cleared on arrival so recommendations from earlier loads do not pile up.
					recomedGood.clear();
					for (int i = 0; i < result.size(); i++) {
						recomedGood.add(result.get(i));
					}
					setData();
				}
			}
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		resources = getResources();
		Intent intent = getIntent();
		// The goods id travels under the "extra_prefix" key. The strip's item click and other
		// screens use the same key.
		mGoodsId = intent.getStringExtra("extra_prefix");
		mIsLimitBuy = intent.getBooleanExtra("is_limit_buying", false);
		mIsHideSellerInfo = intent.getBooleanExtra("hide_seller_info", false);
		
		//注册微信sdk
		mIWXAPI = WXAPIFactory.createWXAPI(GoodsDetailActivity.this, "YOUR_WX_APP_ID");
		
		// Setting isRun early lets the countdown tick as soon as the first load creates it.
		if(mIsLimitBuy) {
			isRun = true;
		}
		
		//初始化所有
		init();
		
		// Runs after init because DownLoadIsCollectTask's result changes mImgCollect, which init
		// assigns.
		initFavorite();
		
		//初始化接收者
		initReceiver();

	}

	/**
	 * Both broadcast actions simply close this screen. The content observer watches the
	 * shopping-cart URI and its descendants so any cart write refreshes the badge.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("pay_successed");
		filter.addAction("not_choose_login");    
		receiver = new FinishBroadcastReceiver();
		registerReceiver(receiver, filter);
		resolver = this.getContentResolver();
		// The Handler is created on the main thread, so onChange runs there and may touch mTvCount
		// directly.
		mObverser = new MyObserver(new Handler());
		resolver.registerContentObserver(OProvider.SHOPPING_CARD_URI, true, mObverser);
	}

	//初始化数据
	private void init() {
		// These lists must exist before ImageAdapter is constructed below, because it keeps
		// references to gpath and gshuo.
		evas=new ArrayList<String>();
		sers=new ArrayList<String>();
		devs=new ArrayList<String>();
		stans=new ArrayList<String>();
		gpath=new ArrayList<String>();
		gshuo=new ArrayList<String>();
		showLayout = (LinearLayout) findViewById(R.id.show_layout);
		mContext = this;
		fl = (FrameLayout) findViewById(R.id.fl);
		ev = (TextView) findViewById(R.id.devilery);
		eva1 = (TextView) findViewById(R.id.goodsdetail_devilery1);
		eva2 = (TextView) findViewById(R.id.goodsdetail_devilery2);
		evaLayout = (LinearLayout) findViewById(R.id.eva2_layout);
		//供应商点击
		sellerLayout = (RelativeLayout) findViewById(R.id.goodsdetail_seller);
		sellerLayout.setOnClickListener(this);
		sellerArrow = (ImageView) findViewById(R.id.seller_arrow);
		sellerName = (TextView) findViewById(R.id.goodsdetail_sellername);
		sellerNum = (TextView) findViewById(R.id.seller_num);
		mImageLoader = ImageLoader.getInstance();
		// Images show nothing while loading or on failure. They are cached in memory and on disk,
		// scaled exactly, and drawn with corners rounded at radius 20.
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
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;

		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mTvTitle.setText("");
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.btnLeft).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.textRight).setVisibility(View.GONE);
		ImageView ri = (ImageView)findViewById(R.id.imageRight);
		ri.setVisibility(View.VISIBLE);
		ri.setImageResource(R.drawable.zhongjian_share);
		mBtnAdd = (Button) findViewById(R.id.addBtn);
		mBtnAdd.setOnClickListener(this);
		mBtnToCard = (RelativeLayout) findViewById(R.id.toCard);
		mBtnToCard.setOnClickListener(this);
		
		//用户评价
		detailDelivery = (LinearLayout) findViewById(R.id.goodsdetail_devilery);
		detailDelivery.setOnClickListener(this);
		
		//商品详情数据
		if(mGoods==null){
		mGoods = new Goods();
		}
		mImage = (ImageView) findViewById(R.id.image);
		// The main image is made square, with both sides equal to the first value of
		// getScreenSize.
		int[] size = PublicFunction.getScreenSize(this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mImage
				.getLayoutParams();
		params.width = size[0];
		params.height = size[0];
		mImage.setLayoutParams(params);

		mImage.setOnClickListener(this);
		mTvName = (TextView) findViewById(R.id.name);
		mTvName.setOnClickListener(this);
		mTvPrice = (TextView) findViewById(R.id.price);
		mTvBrandName = (TextView) findViewById(R.id.brand_name);
		mTvCount = (TextView) findViewById(R.id.count);
		mGoodsCount = PublicFunction.getShoppingCartCount(this);
		
		// The badge shows counts 0 to 9 as digits and is blank from 10 up. For example, 3 shows
		// "3" and 12 shows "".
		mTvCount.setText(mGoodsCount >= 10 ? "" : String.valueOf(mGoodsCount));
		mTvMarketPrice = (TextView) findViewById(R.id.marketPrice);
		
		mServiceLayout = (LinearLayout) findViewById(R.id.service_layout);
		mDevileryLayout = (LinearLayout) findViewById(R.id.devilery_layout);
		tv_df_devilery = (TextView) findViewById(R.id.tv_df_devilery);
		mLlSpec = (LinearLayout) findViewById(R.id.ll_spec);
		
		mIvCard = (ImageView) findViewById(R.id.iv_cart);
		mIvSalesGoods = (ImageView) findViewById(R.id.sales_goods_iv);
		mIvNewGoods = (ImageView) findViewById(R.id.new_goods_iv);
		mImgCollect = (ImageView) findViewById(R.id.iv_collection);
		mImgCollect.setOnClickListener(this);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(this);
		
		mTvLimitTime = (TextView) findViewById(R.id.tv_limit_time);
		mTvLabel = (TextView) findViewById(R.id.label);
		mRemainCountTv = (TextView) findViewById(R.id.remainCountTv);
		mRemainCountLayout = findViewById(R.id.remainCount_layout);
		mWeightLayout = findViewById(R.id.weight_layout);
		mWeightTv = (TextView) findViewById(R.id.weightTv);
		//猜你喜欢
		horizon = (HorizontalListView) findViewById(R.id.car_horizon);
		ia = new ImageAdapter(mContext, gpath, gshuo);
		horizon.setAdapter(ia);
		// Opens another instance of this screen for the tapped recommendation, using the goods id
		// at the same index in recomedGood.
		horizon.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent=new Intent(mContext,GoodsDetailActivity.class);
				intent.putExtra("extra_prefix",
						recomedGood.get(position).getGoodsId());
				startActivity(intent);
			}
		});
        //规格包布局
        goodsStyle=(FlowTagLayout) findViewById(R.id.ft_goods_style);
        mTagAdapter=new TagAdapter<String>(mContext);
        // Tag check mode 0 is passed to FlowTagLayout for the spec tags filled after each detail
        // load.
        goodsStyle.setTagCheckedMode(0);
        goodsStyle.setAdapter(mTagAdapter);
        
        mallHome = (RelativeLayout) findViewById(R.id.to_mall_home);
        mallHome.setOnClickListener(this);
	}

	/**
	 * Only a logged-in user, meaning one with a non-empty stored userId, has a favorite state to
	 * load.
	 */
	private void initFavorite() {
		String userId = PublicFunction.getPrefString("userId", "");
		if (!PublicFunction.isStringNullOrEmpty(userId)) {
			new DownLoadIsCollectTask().execute();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the cart row and rereads the count, since the cart may have changed on
		// another screen.
		mBtnToCard.setEnabled(true);
		mGoodsCount = PublicFunction.getShoppingCartCount(this);
		System.out.println("mGoodsCount === " + mGoodsCount);
		mTvCount.setText(mGoodsCount >= 10 ? ""	: String.valueOf(mGoodsCount));
		// A new detail load runs on every resume, so price, stock and limit times are refreshed
		// whenever the user comes back.
		refreshData();//拉取新数据
		if (mIsLimitBuy) {
			isRun = true;
			// thread is null until a detail load creates the countdown. After a pause this reposts
			// it one second later so ticking resumes.
			if(thread != null) {
				mHandler.postDelayed(thread, 1000);
			}
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isRun stops MyThread from reposting itself while the screen is hidden.
		mGoodsCount = PublicFunction.getShoppingCartCount(this);
		if(mIsLimitBuy) {
			isRun = false;
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flag read by LoadGoodsThread.onPostExecute so a late result does not set isRun again.
		mDestroyed = true;
		// thread stays null unless a limited-time sale was set up, so the call is wrapped in the
		// catch.
		try {
			thread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removes any pending countdown post so the runnable stops touching this screen's views.
		mHandler.removeCallbacks(thread);
		// The receiver and observer fields are nulled after unregistering so each is unregistered
		// at most once.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (mObverser != null) {
			resolver.unregisterContentObserver(mObverser);
			mObverser = null;
		}
	}
	
	/**
	 * 刷新商品详情
	 */
	@SuppressLint("NewApi")
	private void refreshData() {
		// Uses the thread pool executor so this load runs in parallel with the other AsyncTasks
		// instead of queuing behind them.
		LoadGoodsThread task = new LoadGoodsThread();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@SuppressWarnings("deprecation")
	public void initPopup(){
		if(popupWindow==null){
		  LinearLayout view = (LinearLayout) View.inflate(this, R.layout.popup_layout, null);//外层
		  StreamingLayout sl = (StreamingLayout) view.findViewById(R.id.sl);//里层
		  // Tapping the R.id.view area inside the popup layout dismisses it.
		  view.findViewById(R.id.view).setOnClickListener(new OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  popupWindow.dismiss();
			  }
		  });
		
		MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (String i : stans) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(i);
			tv.setTextColor(getResources().getColor(R.color.darkgray));
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_list));
			tv.setOnClickListener(this);
			list.add(tv);
			sl.addView(tv, params);
		}
		popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);//添加popupwindow布局文件
		}
		// A fully transparent background, so only the inflated layout is visible over the screen.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.update();
		popupWindow.showAtLocation(fl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 显示图片
	 * @param url
	 * @param full_image
	 */
	private void displayImage(String url, ImageView full_image) {
		// Loads a URL into the given ImageView with mOptions. The listener only logs, clears the
		// view on failure and remembers the last bitmap that loaded.
		mImageLoader.displayImage(url, full_image, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.i("onLoadingStarted" + " imageUri:" + imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						System.out.println("下载图片失败");
						Log.i("onLoadingFailed" + " imageUri:" + imageUri);
						((ImageView) view).setImageBitmap(null);
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						currentBitmap = loadedImage;
						Log.i("onLoadingComplete" + " imageUri:" + imageUri);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}
	
	/**
	 * 设置猜你喜欢
	 */
	private void setData(){
		// Rebuilds the strip's two lists in place from recomedGood. Each item contributes its
		// first picture path with SERVER_ADR prepended, or "" when it has none, plus its name and
		// price joined by a newline.
		gpath.clear();
		gshuo.clear();
		for (GoodsCar str : recomedGood) {
			if(str.getGoodsPic()!=null){
				gpath.add(SERVER_ADR+str.getGoodsPic().split(",")[0]);		
			}else{
				gpath.add("");
			}
			gshuo.add(str.getGoodsName()+"\n"+str.getGoodsPrice());
		}
		ia.notifyDataSetChanged();
	}


	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	/**
	 * Sharing is offered only when a goods object is present.
	 */
	public void onRightClicked(View view) {
		if (mGoods == null) {
			return;
		}
		showSheetDialog();
	}
	
	/**
	 * Offers two share targets. Both send the goods name and a fixed description, plus the web
	 * page at SERVER_ADR followed by the goods description path when that path is non-empty. They
	 * differ only in the scene: a chat session or the timeline.
	 */
	private void showSheetDialog() {
		final ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
		dialog.addSheetItem(getString(R.string.shared_wx_friend), SheetItemColor.Blue,new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						WXWebpageObject webpage = new WXWebpageObject();
						if(!PublicFunction.isStringNullOrEmpty(mGoods.getGoodsDescription())) {
							webpage.webpageUrl = SERVER_ADR + mGoods.getGoodsDescription();
						}
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = mGoods.getGoodsName();
						msg.description = getString(R.string.share_describe);
						// The thumbnail is taken from mImage's drawing cache and scaled to 120 by
						// 120 pixels. No thumbnail is attached when the cache is null, for example
						// before the image has been drawn.
						final int WX_THUMB_SIZE = 120;
						mImage.setDrawingCacheEnabled(true);
						Bitmap thumb = mImage.getDrawingCache();
						if (thumb != null) {
							Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
							msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
						}
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// WXSceneSession sends the page to a single chat. The second item below
						// uses WXSceneTimeline instead.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						mIWXAPI.sendReq(req);
					}
		});
		dialog.addSheetItem(getString(R.string.shared_wx_friendline), SheetItemColor.Blue,new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						WXWebpageObject webpage = new WXWebpageObject();
						if(!PublicFunction.isStringNullOrEmpty(mGoods.getGoodsDescription())) {
							webpage.webpageUrl = SERVER_ADR + mGoods.getGoodsDescription();
						}
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = mGoods.getGoodsName();
						msg.description = getString(R.string.share_describe);
						final int WX_THUMB_SIZE = 120;
						mImage.setDrawingCacheEnabled(true);
						Bitmap thumb = mImage.getDrawingCache();
						if (thumb != null) {
							Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
							msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
						}
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						mIWXAPI.sendReq(req);
					}
		});
		dialog.show();
	}
	/**
	 * Returns the type followed by the current time in milliseconds, for example "webpage" then
	 * the millisecond count, so each share request carries a distinct transaction string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
    
	@Override
	public void onClick(View v) {
		// Every action except the image, name, seller, comments and mall-home taps first checks
		// for a stored userId and opens LoginActivity when there is none.
		if(v == mBtnAdd) {
			
			String userId = PublicFunction.getPrefString("userId", "");
			if(PublicFunction.isStringNullOrEmpty(userId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				//初始化悬浮窗
        		menuWindow = new BottomGoodsMenu(GoodsDetailActivity.this, new MenuClickItem(),mGoods,1);
        		//显示窗口
        		menuWindow.show();
			}
		} else if(v == mBtnToCard) {
			
			String userId = PublicFunction.getPrefString("userId", "");
			if(PublicFunction.isStringNullOrEmpty(userId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			// All result-returning launches here use request code 1. onActivityResult then clears
			// mRefreshCount when the result is RESULT_OK.
			startActivityForResult(intent, 1);
			}
		} else if(v == mImage) {
			// The image browser opens only after a detail load has produced at least one picture,
			// and it is read-only.
			if(mImgsUrl != null && mImgsUrl.size() > 0) {
				Intent intent = new Intent(this, ImageBrowserActivity.class);
				intent.putExtra("mCanDelete", false);
				intent.putExtra("photos", mImgsUrl);
				startActivityForResult(intent, 1);
	            overridePendingTransition(R.anim.zoom_enter, 0);
			}
			
		} else if(v == detailDelivery) {
			String goodsId = mGoods.getGoodsId();
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if(v == mImgCollect) {
			
			String userId = PublicFunction.getPrefString("userId", "");
			if(PublicFunction.isStringNullOrEmpty(userId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				  new UpLoadIsCollectTask().execute();
			}
			// Returns early so the spec-tag handling below is skipped. The other branches fall
			// through to it, where mTexts.contains(v) is false for their views.
			return;
		}else if(v == sellerLayout){
			Intent intent = new Intent(this,SellerGoodsActivity.class);
			intent.putExtra("sellerId", mGoods.getSellerId());
			intent.putExtra("sellerName", mGoods.getSellerName());
			intent.putExtra("moduleType", ""+mGoods.getGoodsType());
			// Goods type 3 tells the seller screen to open in limited-time mode.
			if(mGoods.getGoodsType()==3){
			intent.putExtra("is_limit_buying", true);
			}
			startActivity(intent);
		}else if(v == confirmBtn) {
			
			String userId = PublicFunction.getPrefString("userId", "");
			if(PublicFunction.isStringNullOrEmpty(userId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				//初始化悬浮窗
				menuWindow = new BottomGoodsMenu(GoodsDetailActivity.this, new MenuClickItem(),mGoods,2);
				//显示窗口
				menuWindow.show();
			}
		}else if(v == mTvName){
			if (mGoods == null) {
				return;
			}
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_prefix", mGoods.getGoodsDescription());
			startActivity(intent);
		}else if(v == mallHome) {
			Intent intent = new Intent(this, MallActivity.class);
			startActivity(intent);
		}
		// A tapped spec tag toggles. Tapping the selected tag deselects it and hides the stock and
		// weight rows. Tapping another tag selects it, shows both rows and resets every other
		// tag's colours.
		if(mTexts != null && mTexts.contains(v)) {
			if(mTexts != null) {
				for(TextView i : mTexts) {
					if(i == v) {
						if(mChosedView == v) {
							mChosedView = null;
							mRemainCountLayout.setVisibility(View.GONE);
							mWeightLayout.setVisibility(View.GONE);
							i.setTextColor(getResources().getColor(R.color.black));
							i.setBackgroundResource(R.drawable.content_list);
							continue;
						}
						mChosedView = i;
						mRemainCountLayout.setVisibility(View.VISIBLE);
						mWeightLayout.setVisibility(View.VISIBLE);
						// Model, remainCount and weight are parallel comma lists indexed alike.
						// With model "S,M", remainCount "5,3" and weight "1.2", tapping M shows
						// stock "3". Weight has no index 1, so it shows "获取失败". Stock is filled
						// only when the model and remainCount lists have equal length.
						int length = mGoods.getModel().split(",").length;
						if(mGoods.getRemainCount().split(",").length == length) {
							for(int j = 0; j < length; j++) {
								if(mGoods.getModel().split(",")[j].equals(mChosedView.getText())) {
									mRemainCountTv.setText(mGoods.getRemainCount().split(",")[j]);
									mWeightTv.setText(mGoods.getWeight().split(",").length > j ? mGoods.getWeight().split(",")[j] + "kg" : "获取失败");
									break;
								}
							}
						}
						i.setTextColor(getResources().getColor(R.color.orange_darker));
						i.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic_s);
						continue;
					}
					i.setTextColor(getResources().getColor(R.color.black));
					i.setBackgroundResource(R.drawable.content_list);
				}
			}
		}
	}

	/**
	 * Created on the main thread, so the countdown runnables it carries run there. Message 1
	 * re-enables the add button.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mBtnAdd.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mRefreshCount = true;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				mRefreshCount = false;
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * Sends the goods id, quantity and model for the stored user and project to the server. It
	 * does nothing without both ids. It blocks on the network, so it is called only from
	 * JoinToCardThread's background step, and failures are only logged.
	 */
	private void SaveShopping_car(String goodsId,String goodsNum,String goodsModel) {
		String userId = PublicFunction.getPrefString("userId", "");
		String projectId = PublicFunction.getPrefString("default_project_id", "");
		if (!PublicFunction.isStringNullOrEmpty(userId) && !PublicFunction.isStringNullOrEmpty(projectId)) {
			String url = SERVER_ADR + "rest/goodsModuleInfo/saveShoppingCartOrder";
			Map<String, String> values = new HashMap<String, String>();

			values.put("userId", userId);
			values.put("projectId", projectId);
			values.put("goodsId", goodsId);
			values.put("goodsNum", goodsNum);
			values.put("goodsModel", goodsModel);
			InputStream is;
			ParseTool tool = new ParseTool();
			try {
				is = tool.getUrlDataOfPost(url, values, -1);
				int result = tool.getResult(is);
				Log.i(url + "?userId=" + values.get("userId") + "&projectId=" + values.get("projectId") + "&goodsId=" + values.get("goodsId") + "&goodsNum=" + values.get("goodsNum") + "&goodsModel=" + values.get("goodsModel"));
				Log.i("result=" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds the chosen quantity and model to the local cart, then syncs the same line to the
	 * server. onPostExecute then refreshes the badge.
	 */
	private class JoinToCardThread extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			int count = -1;
			String projectid = PublicFunction.getPrefString("default_project_id", "");
			ContentValues values = new ContentValues();
			// A cart line is identified by goods id, goods type, chosen model and project, so the
			// same goods in two models are separate rows.
			String selection = "goods_id" + " = ?" + " AND " + "goods_type" + " = ?"
					+ " AND " + "standard_model" + " = ?" + " AND " + "project_id" + " = ?";
			String[] selectionArgs = new String[] {String.valueOf(mGoods.getGoodsId()), String.valueOf(mGoods.getGoodsType()),
					String.valueOf(menuWindow.chooseModel), String.valueOf(projectid)};
			Cursor cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, selection, selectionArgs, null);
			// Existing row: its goods_count is increased by the chosen quantity. With 2 already
			// stored and 3 chosen, the row becomes 5 and the server is sent "5".
			if(cursor != null && cursor.getCount() > 0) {
				
				cursor.moveToFirst();
				count = cursor.getInt(cursor.getColumnIndex("goods_count"));
				cursor.getString(cursor.getColumnIndex("project_id"));
				values.put("goods_count", (menuWindow.chooseGoodsNum + count));
				getContentResolver().update(OProvider.SHOPPING_CARD_URI, values, selection, selectionArgs);
			} else {
				String userid = PublicFunction.getPrefString("userId", "");
				values.put("project_id", projectid);
				values.put("goods_id", mGoods.getGoodsId());
				values.put("goods_name", mGoods.getGoodsName());
				values.put("user_id", userid);
				values.put("goods_price", mGoods.getSalePrice());
				String picUrl = mGoods.getPicUrl();
				// Only the first comma-separated picture is stored. A null or empty picUrl stores
				// "".
				String[] urls = picUrl == null ? null : picUrl.split(",");
				values.put("goods_url", urls == null ? "" : urls.length > 0 ? urls[0] : "");
				values.put("goods_count", (menuWindow.chooseGoodsNum));
				values.put("seller_id", mGoods.getSellerId());
				values.put("support_coupons", mGoods.getSupportCoupons());
				values.put("goods_type", mGoods.getGoodsType());
				Log.i("显示", "sellerName:  " + mGoods.getSellerName());
				values.put("seller_name", mGoods.getSellerName());
				values.put("sg_brand", mGoods.getBrand());
				values.put("standard_model", menuWindow.chooseModel);
				values.put("support_coupons", mGoods.getSupportCoupons());
				values.put("delivery_type", mGoods.getDeliveryType());
				getContentResolver().insert(OProvider.SHOPPING_CARD_URI, values);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// count is still -1 when no row matched, so the server then receives just the chosen
			// quantity.
			if(count > 0) {
				SaveShopping_car(mGoods.getGoodsId(), (""+ (menuWindow.chooseGoodsNum + count)),menuWindow.chooseModel);
			} else {
			SaveShopping_car(mGoods.getGoodsId(), (""+ (menuWindow.chooseGoodsNum)),menuWindow.chooseModel);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after the insert or update, so the rereading of the count
			// sees the new row.
			mGoodsCount = PublicFunction.getShoppingCartCount(getApplicationContext());
			mTvCount.setText(mGoodsCount >= 10 ? "" : String.valueOf(mGoodsCount));
			if (mOper == 1) {
				Intent intent = new Intent(GoodsDetailActivity.this, ShoppingCartActivity.class);
				startActivityForResult(intent, 1);
			}
		}
		
	}
  /**
   * 底部商品菜单的点击处理
   */
    private class MenuClickItem implements OnClickListener{
		@Override
		public void onClick(View view) {
			// Handles the two bottom-menu buttons. Add-to-cart writes in the background; buy-now
			// prepares mGoods and opens ConfirmOrderActivity with it.
			switch (view.getId()) {
			case R.id.btn_add_car:
				//添加到购物车，更新数量
				DebugLog.e("1:" + menuWindow.chooseGoodsNum);
				DebugLog.e("2:" + menuWindow.chooseModel);
				new JoinToCardThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.btn_confirm_buy:
				//立即购物，跳转到确认购买的界面
				HashMap<String, String> sellerPaymentType = new HashMap<String, String>();
				sellerPaymentType.put(mGoods.getSellerName(), mGoods.getPaymentType());
				Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
				mGoods.setNumber(menuWindow.chooseGoodsNum);//设置数量
				// The weight for the chosen model is picked by index before setModel below
				// replaces the full model list with the chosen model. Reversing the two steps
				// would search only the single chosen value. The lookup runs only when the weight
				// and model lists have equal length.
				int length = mGoods.getModel().split(",").length;
				if(mGoods.getWeight().split(",").length == length) {
					for(int j = 0; j < length; j++) {
						if(mGoods.getModel().split(",")[j].equals(menuWindow.chooseModel)) {
							mGoods.setWeight(mGoods.getWeight().split(",")[j]);//更换重量
							break;
						}
					}
				}
				mGoods.setModel(menuWindow.chooseModel);//设置模式字符串
				mGoods.setStoreRemainCount(mGoods.getRemainCount()+"");
				intent.putExtra("extra_prefix", mGoods);
				intent.putExtra("allAccount", mGoods.getSalePrice());
				intent.putExtra("allAmount", menuWindow.chooseGoodsNum);
				intent.putExtra("types", "detail");
				intent.putExtra("paymentType", sellerPaymentType);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
    }
    
	/**
	 * 收藏商品
	 */
	private class UpLoadIsCollectTask extends AsyncTask<Void, Void, Integer>{
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			// The state is flipped before the request: 0 becomes 1 (add), and 1 becomes 2
			// (remove). The new value is sent as the type parameter.
			userCollectStas = (userCollectStas == 0) ? 1 : 2;
			String url = SERVER_ADR
					+ "rest/goodsModuleInfo/saveOrDelFavorites?userId="
					+ PublicFunction.getPrefString(
							"userId", "")
					+ "&goodsId=" + mGoodsId + "&type=" + userCollectStas;
			
			ParseTool tool = new ParseTool();
			int result = -1;
			InputStream in;
			try {
				in = tool.getUrlDataOfGet(url, false);
				result = tool.getResult(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return Integer.valueOf(result);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success, state 1 settles as favorited and state 2 settles as 0, and the star icon
			// changes to match.
			if (result == 1) {
				switch (userCollectStas) {
				case 1:
					showCustomToast("添加收藏成功");
					userCollectStas = 1;
					mImgCollect.setBackgroundResource(R.drawable.yvanyang_teamgoodsdetail_star_collected);
					break;
				case 2:
					showCustomToast("取消收藏成功");
					userCollectStas = 0;
					mImgCollect.setBackgroundResource(R.drawable.yvanyang_goodsdetail_star_nor);
					break;
				default:
					break;
				}
			} else {
				// On failure the earlier state is restored. 1 goes back to 0, and 2 goes back to
				// 1.
				userCollectStas = (userCollectStas == 1) ? 0 : 1;
				showCustomToast("网络连接失败，请检查网络是否连接");
			}
		}
	}
	
	/**
	 * 查询商品是否已收藏
	 */
	private class DownLoadIsCollectTask extends AsyncTask<Void, Void, Integer>{
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Asks the server whether the current user has favorited this goods id.
			String url = SERVER_ADR
					+ "rest/goodsModuleInfo/getFavoritesByGoodsId?userId="
					+ PublicFunction.getPrefString(
							"userId", "")
					+ "&goodsId=" + mGoodsId;
			
			ParseTool tool = new ParseTool();
			int result = -1;
			InputStream in;
			try {
				in = tool.getUrlDataOfGet(url, false);
				result = tool.getResult(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return Integer.valueOf(result);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a result of 1 counts as favorited. A failed request returns -1 and leaves the
			// state at 0.
			userCollectStas = (result == 1) ? 1 : 0;
			if (result == 1) {
				mImgCollect.setBackgroundResource(R.drawable.yvanyang_teamgoodsdetail_star_collected);
			}
		}
	}
	
	private class LoadGoodsThread extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Resets the cart count field. onResume has already read the real count and set the
			// badge before this task starts.
			mGoodsCount = 0;
			// While mRefreshCount is true no request is made, and onPostExecute repaints from the
			// existing mGoods.
			if (!mRefreshCount) {
				ParseTool tool = new ParseTool();
				String mProjectId = PublicFunction.getPrefString("default_project_id", "");
				String url = SERVER_ADR
						+ "rest/goodsModuleInfo/getGoodsDetail?goodsId="
						+ mGoodsId + "&projectId=" + mProjectId;
				Log.i("load goods detail url:" + url);
				try {
					InputStream response = tool.getUrlDataOfGet(url, false);
					// If the request throws, mGoods keeps its previous value, so the screen shows
					// the last loaded data.
					mGoods = tool.getGoodsDetail(response);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.loading));
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dismissLoadingDialog();

			// Fills every section from mGoods in order: comments, seller, name and prices,
			// pictures, label, limited-time countdown, delivery, spec tags, coupons and badges. It
			// finishes by loading the seller's other goods.
			if (mGoods != null) {
				String title = mGoods.getGoodsDescription();
				mGoods.getSellerName();
				String c = mGoods.getEvaluations();//评论
				if(mGoods.getEvaluations()!=null&&!mGoods.getEvaluations().equals("")){
					// Evaluations arrive as one string joined by "@ebei@". The count label shows
					// how many pieces it splits into.
					String[] eva = c.split("@ebei@");
					evas.clear();
					for (String str : eva) {
						evas.add(str);
					}
					ev.setText("("+evas.size()+"条)");
					//最多显示两条评论，多的去评论列表显示
					if(evas.size()>=1){
						eva1.setText(evas.get(0).toString());
						if(evas.size()>1){
							eva2.setText(evas.get(1).toString());
						}else{
							evaLayout.setVisibility(View.GONE);
						}
					}
					
				}else{
					ev.setText("("+evas.size()+"条)");
					eva1.setText("暂无评价");
					evaLayout.setVisibility(View.GONE);
				}
				if(mGoods.getSellerName()!=null&&!mGoods.getSellerName().equals("")){
					sellerName.setText(mGoods.getSellerName());
				}else{
					sellerName.setText("未知商家");
				}
				// An empty or "0" goods count for the shop hides the arrow and makes the seller
				// row not clickable.
				if(mGoods.getShopGoodsCount()!=null&&!mGoods.getShopGoodsCount().equals("")
						&&!mGoods.getShopGoodsCount().equals("0")){
					sellerNum.setText("(" + mGoods.getShopGoodsCount() + "件商品)");
					sellerLayout.setClickable(true);
				}else{
					sellerArrow.setVisibility(View.INVISIBLE);
					sellerLayout.setClickable(false);
				}
				
				mTvName.setText(mGoods.getGoodsName());
				mTvPrice.setText("￥" + mGoods.getSalePrice());
				mTvBrandName.setText(mGoods.getBrand());
				mTvMarketPrice.setText("￥" + mGoods.getMarketPrice());
				mTvMarketPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
				// Pictures come as a comma list. For "a.jpg,b.jpg", SERVER_ADR plus "a.jpg" is
				// shown in mImage, and mImgsUrl gets two type-2 entries for the image browser.
				String urls = mGoods.getPicUrl();
				Log.i("pic", urls + "");
				if (!PublicFunction.isStringNullOrEmpty(urls)) {
					String[] strs = urls.split(",");
					if (strs.length > 0) {
						mImgsUrl = new ArrayList<OFile>();
						displayImage(SERVER_ADR + strs[0], mImage);
						for (int i = 0; i < strs.length; i++) {
							OFile ofile = new OFile();
							ofile.setType(2);
							ofile.setFilePath(SERVER_ADR + strs[i]);
							mImgsUrl.add(ofile);
						}
					}
				}
				final String label = mGoods.getLabel();
				if (!PublicFunction.isStringNullOrEmpty(label)) {
					mTvLabel.setHint(label);
				} else {
					mTvLabel.setHint("商品");
				}
				
				// A non-empty limit end time marks the goods as limited-time even if the launching
				// intent did not.
				if(!PublicFunction.isStringNullOrEmpty(mGoods.getLimitEndTime())) {
					mIsLimitBuy = true;
					isRun = !mDestroyed;
				}
				// 如果是限时购
				if(mIsLimitBuy && thread == null) {
					thread = new MyThread();
					mTvLimitTime.setVisibility(View.VISIBLE);
					// Missing start or end time is shown as expired. A start time still in the
					// future is shown as not started and gets no countdown entry.
					if(PublicFunction.isStringNullOrEmpty(mGoods.getLimitEndTime()) || PublicFunction.isStringNullOrEmpty(mGoods.getLimitStartTime())) {
						goodIsNotOutTime = false;
						mTvLimitTime.setHint("已过期");
					} else {
						try {
							String limitStartTime = mGoods.getLimitStartTime();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							long startTime;
							startTime = sdf.parse(limitStartTime).getTime();
							// Parsed with the pattern yyyy-MM-dd HH:mm:ss. A ParseException leaves
							// the label without a countdown entry.
							if((startTime - System.currentTimeMillis()) > 0) {//判断是否开始
								goodIsNotStarted = true;
								mTvLimitTime.setHint("未开始");
							} else {
								thread.addToMap(mTvLimitTime, mGoods.getLimitEndTime());
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// MyThread is used as a Runnable. Once running it reposts itself through
					// mHandler.
					PublicFunction.runOnUiThread(thread);
				}
				
				String devileryTypes = mGoods.getDeliveryType();
				if (!PublicFunction.isStringNullOrEmpty(devileryTypes)) {
					tv_df_devilery.setVisibility(View.GONE);
					String[] devilerys;
					// Send type "1" means the delivery list is separated by ";" and otherwise by
					// ",". Each entry's text after "@ebei@" is shown, so "a@ebei@b" shows "b" and
					// an entry without the separator shows "".
					if("1".equals(mGoods.getSendType())) {
						devilerys = devileryTypes.split(";");
					} else {
						devilerys = devileryTypes.split(",");
					}
					devs.clear();
					mDevileryLayout.removeAllViews();
					for (String str : devilerys) {
						devs.add(str);
					}
					for (int i = 0; i < devs.size(); i++) {
						View view = LayoutInflater.from(GoodsDetailActivity.this).inflate(
								R.layout.support_service, null);
						TextView text = (TextView) view.findViewById(R.id.name);
						text.setText((devs.get(i).split("@ebei@").length > 1) ? devs.get(i)
								.split("@ebei@")[1] : "");
						mDevileryLayout.addView(view);
					}
				} else {
					tv_df_devilery.setVisibility(View.VISIBLE);
				}
				String standars = mGoods.getModel();
				if (!PublicFunction.isStringNullOrEmpty(standars)) {
				    String[] models = standars.split(",");
				    List<String> dataSource = new ArrayList<String>();
			        // The tag adapter is first cleared with an empty list, then given all models.
			        // Repeated loads therefore replace the tags rather than append to them.
			        mTagAdapter.clearAndAddAll(dataSource);
					for(String str : models){
						dataSource.add(str);
					}
					mTagAdapter.onlyAddAll(dataSource);
	        	}
				String supportCoupons = mGoods.getSupportCoupons();
				if (!PublicFunction
						.isStringNullOrEmpty(supportCoupons)) {
					String[] Coupons = supportCoupons.split(",");
					sers.clear();
					mServiceLayout.removeAllViews();
					for (String str : Coupons) {
						sers.add(str);
					}
					for (int i = 0; i < sers.size(); i++) {
						View view = LayoutInflater.from(GoodsDetailActivity.this).inflate(
								R.layout.support_service, null);
						TextView text = (TextView) view.findViewById(R.id.name);
						// Coupon codes 1 to 5 map to the five coupon type labels. Any other code
						// keeps the text the inflated layout already has.
						if (sers.get(i).equals("1")) {
							text.setText("现金券");
						}
						if (sers.get(i).equals("2")) {
							text.setText("折扣券");
						}
						if (sers.get(i).equals("3")) {
							text.setText("满减券");
						}
						if (sers.get(i).equals("4")) {
							text.setText("买赠券");
						}
						if (sers.get(i).equals("5")) {
							text.setText("福利券");
						}
						mServiceLayout.addView(view);
					}
				}
				if(mGoods.isSaleGoods()) {
					mIvSalesGoods.setVisibility(View.VISIBLE);
				} else {
					mIvSalesGoods.setVisibility(View.GONE);
				}
				if(mGoods.isNewGoods()) {
					mIvNewGoods.setVisibility(View.VISIBLE);
					// When the goods is new but not on sale, the new badge is moved to the
					// parent's right edge with a 15 pixel right margin, taking the place the sale
					// badge would use.
					if(!mGoods.isSaleGoods()) {
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						param.setMargins(0, 0, 15, 0);
						mIvNewGoods.setLayoutParams(param);
					}
				} else {
					mIvNewGoods.setVisibility(View.GONE);
				}
				// Stock and weight rows stay hidden until a spec tag is chosen.
				mWeightLayout.setVisibility(View.GONE);
				mRemainCountLayout.setVisibility(View.GONE);
      	  // Runs only after a detail load, since the seller id comes from mGoods.
      	  new LoadTask(mGoods.getSellerId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}
	
	private class ViewHolder {
		  private ImageView image;
		  private TextView text,price;
	}
	
	//每秒刷新一次限时购倒计时
	private class MyThread extends Thread {
		/**
		 * Maps each countdown label to its end time string. The shown code registers only
		 * mTvLimitTime.
		 */
		private Map<TextView, String> maps = new HashMap<TextView, String>();
		
		public void addToMap(TextView view, String endTime) {
			maps.put(view, endTime);
		}
		
		@Override  
	    public void run() {
            // Each run checks every label with PublicFunction.checkLimitTime and then reposts
            // itself one second later. A return value of 1 clears goodIsNotOutTime. When isRun is
            // false nothing is reposted, and onResume restarts the chain.
            if(isRun) {
            	Set<TextView> keySet = maps.keySet();
        		
        		for(TextView textView : keySet) {
        			String endTime = maps.get(textView);
        			System.out.println("endTime = " + endTime);
        			if(PublicFunction.checkLimitTime(textView, endTime) == 1) {
        				goodIsNotOutTime = false;
        			}
        		}
        		mHandler.postDelayed(this, 1000);
            }
        }  
	}
	
	private class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change under the shopping-cart URI rereads the total and applies the same
			// under-10 badge rule.
			mGoodsCount = PublicFunction.getShoppingCartCount(GoodsDetailActivity.this);
			System.out.println("onChange  mGoodsCount === " + mGoodsCount);
			mTvCount.setText(mGoodsCount >= 10 ? "" : String.valueOf(mGoodsCount));
		}
	}
	
	private class FinishBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the filter from initReceiver closes this screen.
			GoodsDetailActivity.this.finish();
		}
	}
	
	/**
	 * Adds a full-size transparent LinearLayout to the window's decor view. A view placed in it
	 * can move over the whole screen without being clipped by the content layout.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	
	/**
	 * Places the view at the given window coordinates by turning x and y into left and top margins
	 * inside the LinearLayout overlay. The same view is returned.
	 */
	private android.view.View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Flies v from start_location to the cart icon over 500 ms. A new overlay is created for each
	 * call.
	 */
	private void setAnim(final View v, int[] start_location) {
		mAnimMaskLayout = null;
		mAnimMaskLayout = createAnimLayout();
		mAnimMaskLayout.addView(v);
		View view = addViewToAnimLayout(mAnimMaskLayout, v, start_location);
		int[] end_location = new int[2];
		mIvCard.getLocationInWindow(end_location);
		// Offsets are the cart icon's window position minus the start. A start at (200, 400) and a
		// cart at (50, 1700) give endX -150 and endY 1300.
		int endX = end_location[0] - start_location[0];
		int endY = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		
		// AnimationSet(false) lets each translation keep its own interpolator. Linear X with
		// accelerating Y makes the view fall along a curve rather than a straight line.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);
		view.startAnimation(set);
		set.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// When the flight ends the view is hidden and the badge is refreshed from the
				// stored cart count.
				v.setVisibility(View.GONE);
				mGoodsCount = PublicFunction.getShoppingCartCount(getApplicationContext());
				mTvCount.setText(mGoodsCount >= 10 ? "" : String.valueOf(mGoodsCount));
			}
		});
	}
}
