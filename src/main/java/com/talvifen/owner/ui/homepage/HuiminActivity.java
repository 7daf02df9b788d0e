/*
 * Shows a paged grid of goods fetched from a server by category, search text and sort type, and
 * lets the user add goods to a local cart provider, with each addition also sent to the server.
 * Each reload goes through initData, which bumps mLoadSeq and runs LoadThraed on a pooled thread.
 * That runnable posts one Message tagged with the sequence to mHandler, which appends the page to
 * mGoodList and builds or refreshes the grid on the main thread. In limited-time mode a MyThread
 * runnable reposts itself each second to update countdown labels and block expired goods in
 * goodCanAddToCart.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvifen.dialog.BottomGoodsMenu;
import com.talvifen.model.Goods;
import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.adapter.GoodsGridviewAapter;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshView;
import com.talvifen.util.DebugLog;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理惠民的商品列表显示
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HuiminActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PopupWindow popupWindow;

	/**
	 * Message codes shared by LoadThraed and mHandler; each load posts exactly one of
	 * GET_GOODS_ERROR, GET_GOODS_SUCCESS, NETWORK_NOT_AVAILABLE or HAVE_NO_DATA.
	 */
	private static final int GET_GOODS_ERROR = 17;
	private static final int GET_GOODS_SUCCESS = 18;
	public static final int NETWORK_NOT_AVAILABLE = 19;
	public static final int HAVE_NO_DATA = 20;
	private List<TextView> mTvList = null;
	/**
	 * Cart item count; every place that shows it writes an empty badge once it reaches 10, so 3
	 * shows "3" and 12 shows nothing.
	 */
	private int count = 0;
	private BottomGoodsMenu menuWindow;
	private TextView mTvTitle;
	private ImageView mImageRight;
	private LinearLayout mView;
	private TextView mTvTips;
	/**
	 * Points at mFilterStrs or mPriceStrs, whichever popup is open; PopupQuickAdapter reads it for
	 * its row count and labels.
	 */
	private String[] mChosedStrs;
	private TextView num;
	private ContentResolver resolver;
	private MyObserver mObverser;
	private String[] mFilterStrs = new String[] { "综合", "新品", "促销" };
	private String[] mPriceStrs = new String[] { "价格从高到低", "价格从低到高" };
	private TextView mTvFilter;
	/**
	 * Sort and filter code sent to the server as "type": the complex and sales tabs set "0" and
	 * "3", and the popups set "0" to "2" for the filter rows and "4" or "5" for the price rows.
	 */
	private String type = "0"; // 筛选规则
	private TextView mTvComplex;
	private TextView mTvSales;
	private TextView mTvPrice;
	/**
	 * One-based page index sent as pageNum; it is reset to 1 on every fresh query and stepped back
	 * when a page fails or comes back empty.
	 */
	private int pageNum = 1;
	/**
	 * Sent as perSize, and used by mHandler to detect the last page when a page returns fewer
	 * goods than this.
	 */
	private int pageCount = 10;
	private String projectId;
	private String categoryId = "";
	private String categoryFlag = "";
	private String searchField = "";
	private String searchType = "0";
	private ListView lv;
	private EditText mEtSearch;
	private TextView mTvSearch;
	private GridView mGvView;
	/**
	 * Accumulates all pages; the grid adapter is given this same list, so clearing or appending it
	 * changes what the grid shows.
	 */
	private List<goodsBeans> mGoodList = new ArrayList<goodsBeans>();
	private PullToRefreshView mPullToRefreshView;
	private ScrollView mSvGoodsList;
	private boolean mHaveMoreGood = true;
	private FinishBroadcastReceiver receiver;
	private ImageLoader imageloader;
	private PopupQuickAdapter mQuickAdapter;
	private PopOnItemClickListener listener;
	private String mModuleType = "";
	private MyGridViewAdapter mGvAdapter;
	private LoadThraed loadThraed;
	/**
	 * Written on the main thread by initData and read by the pool thread, hence volatile; mHandler
	 * drops any success message whose arg1 no longer matches it.
	 */
	private volatile int mLoadSeq = 0;
	private goodsBeans mGoods;
	/**
	 * Goods id to whether the cart button may add it; filled while rows are bound and switched to
	 * false by the countdown once a limited sale ends.
	 */
	private Map<String, Boolean> goodCanAddToCart = new HashMap<String, Boolean>();
	private boolean mIsLimitBuy;
	private MyThread thread;
	/**
	 * Gate for the countdown loop: MyThread.run only updates and reschedules itself while this is
	 * true.
	 */
	private boolean isRun = false;
	private RelativeLayout mRight;
	/**
	 * Static, so the highlighted popup rows and the open popup id survive into later instances of
	 * this screen; witchNum is 100 for the filter popup and 200 for the price popup.
	 */
	private static int defaultFilterTag = 0;
	private static int defaultPriceTag = 0;
	private static int witchNum = 0;
	private ViewGroup mAnimMaskLayout;
	private ImageView mBuyImg = null;
	private View mIvTranslate;
	private LinearLayout mSearch;
	private Button mBtnAdd;
	private int mOper = -1;
	private String shopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huimin);

		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(this.getBaseContext()));
		// Project id is read once here and sent with every list request.
		projectId = PublicFunction.getPrefString("default_project_id", "");
		Intent intent = getIntent();
		// These extras may be absent; LoadThraed replaces a null categoryId, categoryFlag or
		// mModuleType with an empty string before sending.
		categoryId = intent.getStringExtra("category_id");
		categoryFlag = intent.getStringExtra("category_flag");
		mIsLimitBuy = intent.getBooleanExtra("is_limit_buying", false);
		// Limited-time mode starts with the countdown allowed to run, even before any goods
		// arrive.
		if (mIsLimitBuy) {
			isRun = true;
		}
		mModuleType = intent.getStringExtra("moduleType");
		searchField = intent.getStringExtra("search_content");
		shopId = intent.getStringExtra("shop_id");

		if (intent.hasExtra("search_type")) {
			searchType = intent.getStringExtra("search_type");
		}
		// initView must run first, because initData shows mView and the handler later uses the
		// views it finds.
		initView();
		initData();
		initReceier();
	}

	private void initReceier() {
		// A "pay_successed" broadcast closes this screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("pay_successed");
		receiver = new FinishBroadcastReceiver();
		registerReceiver(receiver, filter);

		resolver = this.getContentResolver();
		// The Handler is created on the main thread, so onChange runs there and may set the badge
		// text; notifyForDescendants is true, so changes under the cart URI also trigger it.
		mObverser = new MyObserver(new Handler());
		resolver.registerContentObserver(OProvider.SHOPPING_CARD_URI, true, mObverser);
	}

	/**
	 * 
	 * @return 处理商品列表页，图片的加载优化
	 */
	public static BitmapFactory.Options getOptions() {
		// RGB_565 stores two bytes per pixel instead of four, halving decode memory for goods
		// pictures at the cost of alpha.
		BitmapFactory.Options opt;
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return opt;
	}

	/**
	 * 处理商品列表的加载和页面的触发事件
	 */
	private void initData() {

		// Refreshes the cached cart count and clears the add-to-cart flags, which the grid fills
		// again as rows are bound.
		count = PublicFunction.getShoppingCartCount(HuiminActivity.this);
		goodCanAddToCart.clear();
		// mView is the loading and tips overlay; mHandler hides it again on a successful page.
		mView.setVisibility(View.VISIBLE);
		// One runnable instance is reused for every load; it reads the query fields at the moment
		// it runs.
		if (loadThraed == null) {
			loadThraed = new LoadThraed();
		}
		// Incremented before the load is queued, so a result tagged with an older sequence is
		// ignored by mHandler.
		mLoadSeq++;
		ThreadManager.getLongPool().execute(loadThraed);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart may have changed in another screen, so the badge is recomputed on each return.
		count = PublicFunction.getShoppingCartCount(HuiminActivity.this);
		num.setText(count >= 10 ? "" : String.valueOf(count));
		// Resumes the countdown: isRun is set again and the runnable is rescheduled one second
		// later on the main thread.
		if (mIsLimitBuy) {
			isRun = true;
			if (thread != null) {
				mHandler.postDelayed(thread, 1000);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isRun makes the next MyThread.run skip its work and stop rescheduling itself.
		if (mIsLimitBuy) {
			isRun = false;
		}
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.huimin_goods_list));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		// The middle title-bar slot is used as the cart button; clicks on imageMid open
		// ShoppingCartActivity.
		mRight = (RelativeLayout) findViewById(R.id.midLayout);
		mRight.setVisibility(View.VISIBLE);
		mRight.setPadding(0, 0, 15, 0);
		findViewById(R.id.rightLayout).setVisibility(View.GONE);

		mImageRight = (ImageView) findViewById(R.id.imageMid);
		num = (TextView) findViewById(R.id.num);
		mImageRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
		mImageRight.setOnClickListener(this);

		mView = (LinearLayout) findViewById(R.id.view);
		mTvTips = (TextView) findViewById(R.id.tv_tips);

		mIvTranslate = findViewById(R.id.iv_translate);
		mSearch = (LinearLayout) findViewById(R.id.search);
		mEtSearch = (EditText) findViewById(R.id.etSearch);
		mTvSearch = (TextView) findViewById(R.id.tvSearch);
		mTvSearch.setOnClickListener(this);
		mEtSearch.setOnClickListener(this);
		mTvFilter = (TextView) findViewById(R.id.huimin_tab_filter);
		mTvComplex = (TextView) findViewById(R.id.huimin_tab_complex);
		mTvSales = (TextView) findViewById(R.id.huimin_tab_sales);
		mTvPrice = (TextView) findViewById(R.id.huimin_tab_price);

		mTvFilter.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvComplex.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvSales.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvPrice.setTextColor(getResources().getColor(R.color.font_color_gray));

		// mTvList holds the four sort tabs in display order.
		mTvList = new ArrayList<TextView>();
		mTvList.add(mTvFilter);
		mTvList.add(mTvComplex);
		mTvList.add(mTvSales);
		mTvList.add(mTvPrice);

		mTvFilter.setOnClickListener(this);
		mTvPrice.setOnClickListener(this);
		mTvComplex.setOnClickListener(this);
		mTvSales.setOnClickListener(this);

		mGvView = (GridView) findViewById(R.id.gv_recommendgoods_1);
		mSvGoodsList = (ScrollView) findViewById(R.id.sv_goods_list);
		mSvGoodsList.setHorizontalScrollBarEnabled(false);
		mSvGoodsList.setVerticalScrollBarEnabled(false);
		// Both header (refresh) and footer (load more) pulls are routed to this activity.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pScrollView);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Image loading is paused during scroll and fling, so the grid scrolls without decoding
		// pictures.
		mGvView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));

	}

	/**
	 * Resets all tabs to gray first, then colors the complex or sales tab orange; the filter tab
	 * keeps the reset style because its label already shows the choice.
	 */
	private void setSelectedButton(TextView tv) {
		revertTextView();
		if (tv != mTvFilter) {
			if (tv == mTvComplex) {
				mTvComplex.setTextColor(getResources().getColor(R.color.orange_darker));
			} else if (tv == mTvSales) {
				mTvSales.setTextColor(getResources().getColor(R.color.orange_darker));
			} else if (tv == mTvPrice) {
				mTvPrice.setTextColor(getResources().getColor(R.color.font_color_gray));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown; if no page ever arrived in limited-time mode thread is still null,
		// and the exception from interrupt is caught here.
		isRun = false;
		try {
			thread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removes any pending countdown post so it cannot run after destroy.
		mHandler.removeCallbacks(thread);
		unregisterReceiver(receiver);
		receiver = null;

		// Unregistered only once; mObverser is nulled so a second pass would skip it.
		if (mObverser != null) {
			resolver.unregisterContentObserver(mObverser);
			mObverser = null;
		}
	}

	protected void addToCart(Button mBtnAdd, goodsBeans good) {

		// The chosen good is kept in mGoods, because JoinToCardThread reads it later after the
		// detail menu is confirmed.
		mGoods = good;
		String mUserAccount = PublicFunction.getPrefString("userAccount", "");
		// With no stored account the user is sent to log in and nothing is added; otherwise the
		// goods detail is loaded to fill the selection menu.
		if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			new LoadDetailGoodsTask(good.getGoodsId()).execute();
		}

	}

	/**
	 * 给动画创建一个最顶层的view
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// The full-screen transparent layout is added on top of the decor view, so an animated
		// view can fly over every other view in the window.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 把动画添加到最顶层
	 * 
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// Places the view at the window coordinates in location through its left and top margins.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 设置动画效果以及所属的父布局
	 * 
	 * @param v
	 * @param start_location
	 */
	private void setAnim(final View v, int[] start_location) {

		// Each call makes a new overlay layout and adds the flying view to it.
		mAnimMaskLayout = null;
		mAnimMaskLayout = createAnimLayout();
		mAnimMaskLayout.addView(v);
		View view = addViewToAnimLayout(mAnimMaskLayout, v, start_location);
		int[] end_location = new int[2];// 一个整型数组，用来存储按钮在窗口中的X、Y坐标
		mImageRight.getLocationInWindow(end_location);
		// The distance from start to the cart icon: start (100, 800) and icon (600, 50) give endX
		// 500 and endY -750.
		int endX = 0 - start_location[0] + end_location[0];
		int endY = end_location[1] - start_location[1];
		// X moves at constant speed and Y accelerates, so together the view follows a curved path
		// toward the cart.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// AnimationSet(false) lets each translation keep its own interpolator instead of sharing
		// the set's.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 设置动画的时间
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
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
				// stored cart.
				v.setVisibility(View.GONE);
				count = PublicFunction.getShoppingCartCount(HuiminActivity.this);
				num.setText(count >= 10 ? "" : String.valueOf(count));
			}
		});

	}

	/**
	 * 将用户的点击的商品和商品的数量、模式保存在服务器端
	 * 
	 * @param goodsId
	 * @param goodsNum
	 * @param goodsModel
	 */
	private void SaveShopping_car(String goodsId, String goodsNum, String goodsModel) {

		// Runs a blocking HTTP POST, so it must be called off the main thread; JoinToCardThread
		// calls it from doInBackground.
		String userId = PublicFunction.getPrefString("userId", "");
		String projectId = PublicFunction.getPrefString("default_project_id", "");
		// Nothing is sent unless both the user id and the project id are stored.
		if (!PublicFunction.isStringNullOrEmpty(userId)
				&& !PublicFunction.isStringNullOrEmpty(projectId)) {
			String url = "http://shop.example/qpi/rest/goodsModuleInfo/saveShoppingCartOrder";
			Map<String, String> values = new HashMap<String, String>();
			values.put("userId", userId);
			values.put("projectId", projectId);
			values.put("goodsId", goodsId);
			values.put("goodsNum", goodsNum);
			values.put("goodsModel", goodsModel);

			ParseTool tool = new ParseTool();
			try {
				InputStream in = tool.getUrlDataOfPost(url, values, -1);
				// The parsed result is only logged; a failure here does not roll back the local
				// cart row.
				int result = tool.getResult(in);
				Log.i(url + "?userId=" + values.get("userId") + "&" + "projectId="
						+ values.get("projectId") + "&" + "goodsId=" + values.get("goodsId")
						+ "&" + "goodsNum=" + values.get("goodsNum") + "&" + "goodsModel="
						+ values.get("goodsModel"));
				Log.i("result=" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void revertTextView() {
		mTvFilter.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvFilter.setBackgroundResource(R.color.white);
		mTvComplex.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvSales.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvPrice.setTextColor(getResources().getColor(R.color.font_color_gray));
	}

	@Override
	public void onClick(View v) {
		// tv stays null for the cart icon and search, so only the four tabs reach
		// setSelectedButton.
		TextView tv = null;
		switch (v.getId()) {
		case R.id.huimin_tab_filter:
			tv = mTvFilter;
			// witchNum tells the popup rows which list they belong to; PopOnItemClickListener
			// reads it back from each row's tag.
			witchNum = 100;
			showPopup(mTvFilter);
			break;
		case R.id.huimin_tab_complex:
			tv = mTvComplex;
			// Picking a tab starts a fresh query: paging is reset, the list cleared and page 1
			// loaded with the new type.
			type = "0";
			mHaveMoreGood = true;
			mGoodList.clear();
			pageNum = 1;
			initData();
			break;
		case R.id.huimin_tab_sales:
			tv = mTvSales;
			type = "3";
			mHaveMoreGood = true;
			mGoodList.clear();
			pageNum = 1;
			initData();
			break;
		case R.id.huimin_tab_price:
			tv = mTvPrice;
			witchNum = 200;
			showPopup(mTvPrice);
			break;
		case R.id.imageMid:
			startActivity(new Intent(HuiminActivity.this, ShoppingCartActivity.class));
			break;
		// Tapping the edit text or the search button both search with the trimmed text, forcing
		// searchType back to "0".
		case R.id.etSearch:
		case R.id.tvSearch:
			mHaveMoreGood = true;
			searchType = "0";
			mGoodList.clear();
			pageNum = 1;

			String search = mEtSearch.getText().toString().trim();
			searchField = search;
			initData();
			break;
		}
		if (tv != null) {
			setSelectedButton(tv);
		}
	}

	private void showPopup(TextView tv) {

		// mChosedStrs must be set before the adapter is first asked for rows.
		if (tv == mTvFilter) {
			mChosedStrs = mFilterStrs;
		} else if (tv == mTvPrice) {
			mChosedStrs = mPriceStrs;
		}

		// The popup, its adapter and its listener are built once, with the width of the tab that
		// first opened it; later opens only retarget them with changeView.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(tv.getWidth());
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout view = (LinearLayout) View.inflate(this, R.layout.popup_quick, null);

			View view1 = view.findViewById(R.id.view1);
			view1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			lv = (ListView) view.findViewById(R.id.lv_topPop);
			mQuickAdapter = new PopupQuickAdapter(tv);
			lv.setAdapter(mQuickAdapter);
			listener = new PopOnItemClickListener(tv);
			lv.setOnItemClickListener(listener);
			lv.setVerticalScrollBarEnabled(false);
			popupWindow.setContentView(view);
		}
		mQuickAdapter.changeView(tv);
		listener.changeView(tv);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss a PopupWindow on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAsDropDown(tv, 0, 0);
		// mIvTranslate is shown as a dim layer while the popup is open and hidden again by the
		// dismiss listener.
		mIvTranslate.setVisibility(View.VISIBLE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mSearch.setVisibility(View.VISIBLE);
				mIvTranslate.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	public void onMidClicked(View v) {
		startActivity(new Intent(HuiminActivity.this, ShoppingCartActivity.class));
	}

	/**
	 * 实现GridView的顶部更新，就是刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads from page 1 with the current filters, discarding the loaded goods.
		mHaveMoreGood = true;
		mGoodList.clear();
		pageNum = 1;
		initData();
	}

	/**
	 * 实现GridView的底部更新，就是加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Load more only advances pageNum while the last page was full; otherwise no request is
		// made and the footer is closed at once.
		if (mHaveMoreGood) {
			pageNum++;
			initData();
		} else {
			showCustomToast("没有更多商品");
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	private class FinishBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the registered filter closes this screen.
			finish();
		}
	}

	private class LoadThraed implements Runnable {

		@Override
		public void run() {
			// The body runs exactly once: the break at its end leaves the loop after the first
			// pass.
			boolean loopCondition = true;
			do {
				if (loopCondition) {
					List<goodsBeans> tempList = null;
					String rawUrl = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsByCategoryAndSort";
					Message message = Message.obtain();
					// The sequence is read when this runs, and mHandler compares it with the
					// current value to drop stale pages.
					message.arg1 = mLoadSeq;

					if (PublicFunction.isNetworkAvailable(getBaseContext())) {
						ParseTool tool = new ParseTool();
						boolean isSuccess = true;

						try {
							// Null extras are replaced in the fields themselves, so later loads
							// send the empty strings too.
							if (categoryId == null) {
								categoryId = "";
							}

							if (categoryFlag == null) {
								categoryFlag = "";
							}

							if (mModuleType == null) {
								mModuleType = "";
							}

							Map<String, String> valuePair = new HashMap<String, String>();
							valuePair.put("projectId", projectId);
							valuePair.put("type", type);
							valuePair.put("categoryFlag", categoryFlag);
							valuePair.put("categoryId", categoryId);
							valuePair.put("pageNum", pageNum + "");
							valuePair.put("perSize", pageCount + "");
							valuePair.put("searchField", searchField);
							valuePair.put("searchType", searchType);
							valuePair.put("moduleType", mModuleType);
							String userId = PublicFunction.getPrefString("userId", "");
							valuePair.put("userId", userId);
							// shopId is sent only when the screen was opened for a particular
							// shop.
							if (!PublicFunction.isStringNullOrEmpty(shopId)) {
								valuePair.put("shopId", shopId);
							}
							DebugLog.e("projectId=" + projectId + "&type=" + type + "&categoryFlag=" + categoryFlag
									+ "&categoryId=" + categoryId + "&pageNum=" + pageNum + "&perSize=" + pageCount
									+ "&searchField=" + searchField + "&searchType=" + searchType + "&moduleType="
									+ mModuleType);

							// A blocking POST with all query fields; any exception leaves tempList
							// null, which is reported as GET_GOODS_ERROR.
							InputStream response = tool.getUrlDataOfPost(rawUrl, valuePair, -1);
							tempList = tool.getCategoryGoods(response);
						} catch (Exception e) {
							isSuccess = false;
							e.printStackTrace();
						} finally {
							// The message depends only on tempList: null is an error, an empty
							// list is HAVE_NO_DATA, anything else goes to the handler as
							// GET_GOODS_SUCCESS.
							if (!isSuccess) {
								if (tempList == null) {
									message.what = GET_GOODS_ERROR;
									mHandler.sendMessage(message);
								} else if (tempList.size() == 0) {
									message.what = HAVE_NO_DATA;
									mHandler.sendMessage(message);
								} else {
									// Goods are handed to the handler, which appends them to
									// mGoodList on the main thread.
									message.obj = tempList;
									message.what = GET_GOODS_SUCCESS;
									mHandler.sendMessage(message);
								}
							} else {
								if (tempList == null) {
									message.what = GET_GOODS_ERROR;
									mHandler.sendMessage(message);
								} else if (tempList.size() == 0) {
									message.what = HAVE_NO_DATA;
									mHandler.sendMessage(message);
								} else {
									message.obj = tempList;
									message.what = GET_GOODS_SUCCESS;
									mHandler.sendMessage(message);
								}
							}
						}
					} else {
						// Without a network no request is made and the handler shows the offline
						// tip.
						message.what = NETWORK_NOT_AVAILABLE;
						mHandler.sendMessage(message);
						loopCondition = false;
					}
				}
				break;
			} while (true);
		}
	}

	private class MyGridViewAdapter extends GoodsGridviewAapter {

		/**
		 * The same list object as mGoodList is passed in, and getView reads mGoodList directly.
		 */
		public MyGridViewAdapter(List<goodsBeans> mGoodList) {
			super(mGoodList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Row views are recycled: the holder is built once per inflated view and fetched from
			// its tag afterwards.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(HuiminActivity.this, R.layout.item_good_recommend,
						null);
				holder.btn_cart = (Button) convertView.findViewById(R.id.btn_cart);
				holder.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.iv_goodsPic = (ImageView) convertView.findViewById(R.id.iv_goodsPic);
				holder.tv_litmit_time = (TextView) convertView.findViewById(R.id.tv_limit_time);
				holder.iv_tips = (ImageView) convertView.findViewById(R.id.iv_tips);
				holder.ll_limit_time = (LinearLayout) convertView.findViewById(R.id.ll_limit_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final goodsBeans good = mGoodList.get(position);
			holder.tv_good_name.setText(good.getGoodsName());
			// The actual price is shown first, then the list price; a good with neither shows
			// "暂无售价" and cannot be added.
			if (good.getGoodsActualPrice() != null && !"".equals(good.getGoodsActualPrice())) {
				holder.tv_price.setText("￥" + good.getGoodsActualPrice());
				goodCanAddToCart.put(good.getGoodsId(), true);
			} else if (good.getGoodsPrice() != null && !"".equals(good.getGoodsPrice())) {
				holder.tv_price.setText("￥" + good.getGoodsPrice());
				goodCanAddToCart.put(good.getGoodsId(), true);
			} else {
				holder.tv_price.setText("暂无售价");
				goodCanAddToCart.put(good.getGoodsId(), false);
			}
			// In limited-time mode a sale that has not started is marked "未开始" and blocked, one
			// with missing times is marked "已过期" and blocked, and a started one is handed to the
			// countdown.
			if (mIsLimitBuy) {
				holder.tv_litmit_time.setVisibility(View.VISIBLE);
				holder.iv_tips.setVisibility(View.VISIBLE);
				holder.ll_limit_time.setVisibility(View.VISIBLE);

				if (!PublicFunction.isStringNullOrEmpty(good.getLimitEndTime())
						&& !PublicFunction.isStringNullOrEmpty(good.getLimitStartTime())) {

					try {
						String limitStartTime = good.getLimitStartTime();
						// Start times are parsed as "yyyy-MM-dd HH:mm:ss"; a parse failure only
						// logs and leaves the row's flag as set by the price check.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(limitStartTime);
						long startTime = date.getTime();
						if ((startTime - System.currentTimeMillis()) > 0) {
							goodCanAddToCart.put(good.getGoodsId(), false);
							holder.tv_litmit_time.setHint("未开始");
						} else {
							// The countdown map is keyed by the label, so a recycled row replaces
							// the entry for the good it showed before.
							thread.addToMap(holder.tv_litmit_time, good.getLimitEndTime(), good.getGoodsId());
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					goodCanAddToCart.put(good.getGoodsId(), false);
					holder.tv_litmit_time.setHint("已过期");
				}

			}
			// A good without a standard model is always blocked, overriding any true set above.
			if (PublicFunction.isStringNullOrEmpty(good.getStandardModel())) {
				goodCanAddToCart.put(good.getGoodsId(), false);
			}

			String picUrl = "http://shop.example/qpi/" + good.getGoodsUrl();
			// The picture is requested only when the good has an image path; otherwise the
			// recycled view keeps whatever it showed before.
			if (good.getGoodsUrl() != null && !"".equals(good.getGoodsUrl())) {
				displayImage(picUrl, holder.iv_goodsPic);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HuiminActivity.this, GoodsDetailActivity.class);
					// The detail screen gets the goods id and, in limited-time mode, the end time
					// plus flags to show the sale view.
					intent.putExtra("extra_prefix", good.getGoodsId());
					if (mIsLimitBuy) {
						intent.putExtra("limit_end_time", good.getLimitEndTime());
						intent.putExtra("is_limit_buying", true);
						intent.putExtra("hide_seller_info", true);
					}
					HuiminActivity.this.startActivity(intent);
				}
			});

			holder.btn_cart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing flag is treated like false, so only goods marked addable reach
					// addToCart.
					Boolean flag = goodCanAddToCart.get(good.getGoodsId());
					if (flag != null && flag) {
						addToCart(holder.btn_cart, good);
					} else {
						showCustomToast("该商品不允许加入购物车");
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			Button btn_cart;
			TextView tv_good_name;
			TextView tv_price;
			ImageView iv_goodsPic;
			TextView tv_litmit_time;
			ImageView iv_tips;
			LinearLayout ll_limit_time;
		}
	}

	private class PopupQuickAdapter extends BaseAdapter {

		/**
		 * tv says which tab the popup serves; filterTag and priceTag are the highlighted
		 * positions, copied from the static defaults on each getView.
		 */
		private TextView tv;
		private int filterTag;
		private int priceTag;

		/**
		 * @param tv
		 */
		public PopupQuickAdapter(TextView tv) {
			this.tv = tv;
		}

		/**
		 * 改变tv
		 */
		public void changeView(TextView tv) {
			this.tv = tv;
		}

		@Override
		public int getCount() {

			// The row count follows mChosedStrs, so changing it and redrawing switches the popup
			// between three filter rows and two price rows.
			return mChosedStrs.length;
		}

		@Override
		public Object getItem(int position) {
			return mChosedStrs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (tv == mTvFilter) {
				filterTag = defaultFilterTag;
			} else if (tv == mTvPrice) {
				priceTag = defaultPriceTag;
			}
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(HuiminActivity.this, R.layout.item_sort_mode, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.sortName);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(mChosedStrs[position]);
			holder.tv.setTextColor(getResources().getColor(R.color.darker_gray));
			convertView.setBackgroundResource(R.color.white);
			holder.iv.setVisibility(View.INVISIBLE);

			// Only the previously chosen row of the current list gets white text on light gray;
			// all others were reset to the default style above.
			if (tv == mTvFilter) {
				if (position == filterTag) {
					holder.tv.setTextColor(getResources().getColor(R.color.white));
					convertView.setBackgroundResource(R.color.light_gray);
				}
			} else if (tv == mTvPrice) {
				if (position == priceTag) {
					holder.tv.setTextColor(getResources().getColor(R.color.white));
					convertView.setBackgroundResource(R.color.light_gray);
				}
			}
			// Each row carries witchNum under the sortName id, so the click listener knows whether
			// a filter or price row was picked.
			convertView.setTag(R.id.sortName, witchNum);
			return convertView;
		}

		public class ViewHolder {
			TextView tv;
			ImageView iv;
		}
	}

	private class PopOnItemClickListener implements AdapterView.OnItemClickListener {

		private TextView v;

		/**
		 * @param v
		 */
		public PopOnItemClickListener(TextView v) {
			this.v = v;
		}

		/**
		 * 改变v
		 * 
		 * @param v
		 */
		public void changeView(TextView v) {
			this.v = v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 100 means a filter row and 200 a price row, as set by onClick before the popup
			// opened.
			int num = (Integer) view.getTag(R.id.sortName);// 通过识别100还是200来判断是哪个排序
			if (num == 100) {
				// Filter rows 0, 1 and 2 set type "0", "1" and "2" and relabel the tab.
				defaultFilterTag = position;
				if (position == 0) {
					v.setText("综合");
					type = "0"; // 筛选规则
				} else if (position == 1) {
					v.setText("新品");
					type = "1";
				} else if (position == 2) {
					v.setText("促销");
					type = "2"; // 筛选规则
				}
			} else if (num == 200) {
				// Price rows 0 and 1 set type "4" and "5"; the filter tab label goes back to "综合"
				// because only one type is sent.
				defaultPriceTag = position;
				if (position == 0) {
					v.setText("从高到低");
					type = "4"; // 筛选规则
				} else if (position == 1) {
					v.setText("从低到高");
					type = "5"; // 筛选规则
				}
				mTvFilter.setText("综合");
			}

			// Every choice starts a fresh query from page 1.
			mHaveMoreGood = true;
			mGoodList.clear();
			pageNum = 1;
			initData();

			// Invalidating the adapter redraws its rows, so the next open highlights the newly
			// chosen position.
			mQuickAdapter.notifyDataSetInvalidated();
			popupWindow.dismiss();
		}
	}

	private class LoadDetailGoodsTask extends AsyncTask<Void, Void, Goods> {

		private String mGoodsId;

		public LoadDetailGoodsTask(String mGoodsId) {
			this.mGoodsId = mGoodsId;
		}

		@Override
		protected Goods doInBackground(Void... params) {
			Goods goodsDetail = null;
			ParseTool tool = new ParseTool();
			String mProjectId = PublicFunction.getPrefString("default_project_id", "");
			// Goods id and project id are passed as query parameters of a blocking GET.
			String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsDetail?goodsId="
					+ mGoodsId + "&projectId=" + mProjectId;
			Log.i("load goods detail url:" + url);
			try {
				InputStream response = tool.getUrlDataOfGet(url, false);
				goodsDetail = tool.getGoodsDetail(response);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return goodsDetail;
		}

		@Override
		protected void onPostExecute(Goods goods) {
			super.onPostExecute(goods);
			if (goods != null) {
				// The menu gets a MenuClickItem bound to this detail, so its buttons act on the
				// loaded goods.
				menuWindow = new BottomGoodsMenu(HuiminActivity.this, new MenuClickItem(goods),
						goods);
				menuWindow.show();
			}
		}
	}

	private class MenuClickItem implements View.OnClickListener {

		private Goods goods;

		public MenuClickItem(Goods goods) {
			this.goods = goods;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			// Adding to cart runs JoinToCardThread, which reads the number and model chosen in
			// menuWindow.
			case R.id.btn_add_car:
				DebugLog.e("1:" + menuWindow.chooseGoodsNum);
				DebugLog.e("2:" + menuWindow.chooseModel);
				new JoinToCardThread().execute();
				break;
			case R.id.btn_confirm_buy:

				HashMap<String, String> sellerPaymentType = new HashMap<String, String>();
				sellerPaymentType.put(goods.getSellerName(), goods.getPaymentType());
				Intent intent = new Intent(HuiminActivity.this, ConfirmOrderActivity.class);
				goods.setNumber(menuWindow.chooseGoodsNum);
				// Model and weight are parallel comma lists: model "S,M,L" with weight "1,2,3" and
				// chosen "M" keeps weight "2"; if the two lists differ in length the weight is
				// left unchanged.
				int length = goods.getModel().split(",").length;
				if (goods.getWeight().split(",").length == length) {
					for (int j = 0; j < length; j++) {
						if (goods.getModel().split(",")[j].equals(menuWindow.chooseModel)) {
							goods.setWeight(goods.getWeight().split(",")[j]);
							break;
						}
					}
				}
				// The goods object is narrowed to the chosen model and number before being passed
				// to ConfirmOrderActivity with its seller payment type.
				goods.setModel(menuWindow.chooseModel);
				goods.setStoreRemainCount(goods.getRemainCount() + "");
				intent.putExtra("extra_prefix", goods);
				intent.putExtra("allAccount", goods.getSalePrice());
				intent.putExtra("allAmount", menuWindow.chooseGoodsNum);
				intent.putExtra("types", "detail");
				intent.putExtra("paymentType", sellerPaymentType);
				HuiminActivity.this.startActivity(intent);
				break;
			}
		}
	}

	private class MyObserver extends ContentObserver {

		/**
		 * Creates a content observer.
		 * 
		 * @param handler
		 *            The handler to run {@link #onChange} on, or null if none.
		 */
		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change to the cart provider refreshes the badge on the main thread.
			count = PublicFunction.getShoppingCartCount(HuiminActivity.this);
			num.setText(count >= 10 ? "" : String.valueOf(count));
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_GOODS_SUCCESS:
				// Refresh indicators are closed before the stale check, so a dropped page still
				// stops the spinner.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// A page from an older load is ignored, so a reload cannot mix its goods with a
				// previous query's.
				if (msg.arg1 != mLoadSeq) {
					break;
				}
				List<goodsBeans> pageList = (List<goodsBeans>) msg.obj;
				mGoodList.addAll(pageList);
				// mHaveMoreGood turns false when this page holds fewer than pageCount (10) goods.
				if (pageList.size() < pageCount) {
					// 说明商品数据已经到了最末尾
					mHaveMoreGood = false;
				}

				// The first page creates the adapter; in limited-time mode the list is first
				// filtered to goods with an end time for which IsLimitTimeOver returns 0.
				if (mGvAdapter == null) {
					if (mIsLimitBuy) {
						List<goodsBeans> tempGoodList = new ArrayList<goodsBeans>();
						for (goodsBeans goods : mGoodList) {
							if (!PublicFunction.isStringNullOrEmpty(goods.getLimitEndTime())) {
								if (PublicFunction.IsLimitTimeOver(goods.getLimitEndTime()) == 0) {
									tempGoodList.add(goods);
								}
							}
						}
						mGoodList.clear();
						mGoodList.addAll(tempGoodList);
					}
					mGvAdapter = new MyGridViewAdapter(mGoodList);
					mGvView.setAdapter(mGvAdapter);
				} else {
					// Normal mode only notifies the adapter; limited-time mode filters the whole
					// list again and sets a new adapter.
					if (!mIsLimitBuy) {
						mGvAdapter.notifyDataSetChanged();
					} else {
						List<goodsBeans> tempGoodList = new ArrayList<goodsBeans>();
						for (goodsBeans goods : mGoodList) {
							if (!PublicFunction.isStringNullOrEmpty(goods.getLimitEndTime())) {
								if (PublicFunction.IsLimitTimeOver(goods.getLimitEndTime()) == 0) {
									tempGoodList.add(goods);
								}
							}
						}
						mGoodList.clear();
						mGoodList.addAll(tempGoodList);
						mGvAdapter = new MyGridViewAdapter(mGoodList);
						mGvView.setAdapter(mGvAdapter);
					}

				}
				mView.setVisibility(View.GONE);
				if (mIsLimitBuy) {
					// The countdown runnable is created once, its first run is posted through
					// PublicFunction.runOnUiThread, and it then reschedules itself through
					// mHandler.
					if (thread == null) {
						thread = new MyThread();
						PublicFunction.runOnUiThread(thread);
					}
				}
				break;
			case GET_GOODS_ERROR:
				// With nothing loaded yet, the failure is shown in the tip view. Otherwise it is
				// toasted and paging stays on, so the page can be requested again.
				if (mGoodList.size() == 0) {
					mTvTips.setHint("请求失败");
					mView.setVisibility(View.VISIBLE);
					mPullToRefreshView.onHeaderRefreshComplete();
				} else {
					mView.setVisibility(View.GONE);
					mHaveMoreGood = true;
					showCustomToast("请求失败");
					mPullToRefreshView.onFooterRefreshComplete();
					// Stepping back means the next load-more asks for the same page: a failed page
					// 3 leaves pageNum 2, and the next pull makes it 3 again.
					pageNum = pageNum - 1;
				}
				break;
			case NETWORK_NOT_AVAILABLE:
				mTvTips.setHint("连接不到网络，请检查网络状态");
				mView.setVisibility(View.VISIBLE);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// Only stepped back above page 1, so pageNum never drops below 1.
				if (pageNum > 1) {
					pageNum = pageNum - 1;
				}
				break;
			case HAVE_NO_DATA:
				// An empty first result shows a tip; an empty later page turns paging off and
				// steps pageNum back to the last page that had goods.
				if (mGoodList.size() == 0) {
					mTvTips.setHint("暂时没有相关数据");
					mView.setVisibility(View.VISIBLE);
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					mView.setVisibility(View.GONE);
					mHaveMoreGood = false;
					showCustomToast("没有更多数据");
					mPullToRefreshView.onFooterRefreshComplete();
					pageNum = pageNum - 1;
				}
				break;
			case 1:
				mBtnAdd.setEnabled(true);
				break;
			}
		}
	};

	private class MyThread extends Thread {

		/**
		 * key：显示剩余时间的TextView value：结束时间&商品Id
		 */
		private Map<TextView, String> maps = new HashMap<TextView, String>();

		public void addToMap(TextView view, String endTime, String goodsId) {
			// The end time and goods id are joined with "&"; run splits them at that separator.
			String s = endTime + "&" + goodsId;
			maps.put(view, s);
		}

		@Override
		public void run() {
			// Runs on the main thread, the same thread that adds entries from getView.
			if (isRun) {
				Set<TextView> keySet = maps.keySet();
				for (TextView textView : keySet) {
					String[] splits = maps.get(textView).split("&");
					String endTime = splits[0];
					String goosId = splits[1];
					System.out.println("endTime = " + endTime);
					// A result of 1 blocks the good from the cart.
					int tag = PublicFunction.checkLimitTime(textView, endTime);
					if (tag == 1) {
						goodCanAddToCart.put(goosId, false);
					}
				}
				// Reschedules itself every 1000 ms until isRun is false.
				mHandler.postDelayed(this, 1000);
			}

		}
	}

	/**
	 * 将商品添加到购物车中
	 */
	private class JoinToCardThread extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String model = "";
			// count stays -1 unless a matching cart row exists, and that decides whether the
			// server gets the new total or just the chosen number.
			int count = -1;

			String userid = "";
			String projectid = "";
			String price = "";

			// Rows are matched per project, so the same goods in another project is a separate
			// cart row.
			projectid = PublicFunction.getPrefString("default_project_id", "");
			// The lookup uses the model chosen in the menu, the one the row stores.
			if (!PublicFunction.isStringNullOrEmpty(mGoods.getStandardModel())) {
				model = menuWindow.chooseModel;
			}

			ContentValues values = new ContentValues();
			// Goods id, module type, model and project together identify one cart row.
			String selection = "goods_id = ?  AND goods_type = ? AND standard_model = ? AND project_id = ?";
			// 与直接拼接时一致，null 值按字符串 "null" 比较
			String[] selectionArgs = new String[] { String.valueOf(mGoods.getGoodsId()),
					String.valueOf(mGoods.getModuleType()), String.valueOf(model), String.valueOf(projectid) };
			// Runs on the background thread, as does the server call below.
			Cursor cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null,
					selection, selectionArgs, null);

			// An existing row with the same goods, type, model and project gets its count raised
			// by the chosen number, so no second row is inserted.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(cursor.getColumnIndex("goods_count"));
				values.put("goods_count", menuWindow.chooseGoodsNum + count);
				getContentResolver().update(OProvider.SHOPPING_CARD_URI, values, selection, selectionArgs);
			} else {
				// No matching row: a new one is inserted with the chosen number and the goods'
				// seller, price, picture and delivery details.
				userid = PublicFunction.getPrefString("userId", "");

				values.put("goods_id", mGoods.getGoodsId());
				values.put("goods_name", mGoods.getGoodsName());
				values.put("user_id", userid);
				// The actual price is stored when present; otherwise the list price is used.
				if (mGoods.getGoodsActualPrice() != null
						&& !"".equals(mGoods.getGoodsActualPrice())) {
					price = mGoods.getGoodsActualPrice();
				} else if (mGoods.getGoodsPrice() != null || !"".equals(mGoods.getGoodsPrice())) {
					price = mGoods.getGoodsPrice();
				}

				values.put("goods_price", price);
				String picUrl = mGoods.getGoodsUrl();
				// Only the first picture of a comma-separated list is stored; a null path stores
				// an empty string.
				String[] urls;
				if (picUrl == null) {
					urls = null;
				} else {
					urls = picUrl.split(",");
				}
				values.put("goods_url", urls == null ? ""
						: (urls.length > 0 ? urls[0] : ""));
				values.put("goods_count", menuWindow.chooseGoodsNum);
				values.put("seller_id", mGoods.getSellerId());
				values.put("support_coupons", mGoods.getSupportCoupons());
				values.put("goods_type", mGoods.getModuleType());
				values.put("seller_name", mGoods.getSellerName());
				values.put("sg_brand", mGoods.getSgBrand());
				values.put("standard_model", menuWindow.chooseModel);
				values.put("support_coupons", mGoods.getSupportCoupons());
				values.put("project_id", projectid);
				values.put("delivery_type", mGoods.getDeliveryType());
				getContentResolver().insert(OProvider.SHOPPING_CARD_URI, values);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// For an existing row the server gets the new total: 2 in the cart plus 3 chosen sends
			// "5"; a new row sends "3".
			if (count > 0) {
				SaveShopping_car(mGoods.getGoodsId(), (menuWindow.chooseGoodsNum + count) + "",
						model);
			} else {
				SaveShopping_car(mGoods.getGoodsId(), menuWindow.chooseGoodsNum + "", model);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This is the field count, not the local in doInBackground; the badge is recomputed
			// from the cart after the write.
			count = PublicFunction.getShoppingCartCount(HuiminActivity.this.getApplicationContext());
			num.setText(count >= 10 ? "" : String.valueOf(count));

			// When mOper is 1 the cart screen is opened for a result once the item is saved.
			if (mOper == 1) {
				Intent intent = new Intent(HuiminActivity.this, ShoppingCartActivity.class);
				startActivityForResult(intent, 0);
			}

		}
	}

}
