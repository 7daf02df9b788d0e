/*
 * Shows a paged grid of goods from a server query and lets the user change sort mode, search type
 * and keyword, and add goods to a local shopping cart. Each query change clears mGoodList and
 * resets pageNum. initDate then runs a LoadThread on a pool with a new sequence number. The thread
 * posts one result message to mHandler, which drops results from older sequences, appends the page
 * and builds or refreshes the grid adapter. Adding to cart writes the cart row through a content
 * provider in an AsyncTask, then posts it to the server, and plays a fly-to-cart animation. In
 * limit-buy mode MyThread reposts itself every second to update countdowns while isRun is true.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.GoodsGridviewAapter;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshView;
import com.talvifen.ui.customviews.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.talvifen.ui.customviews.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
import com.talvifen.view.ClearEditText;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class SearchActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	/**
	 * Sort or filter code sent as "type": 0 complex, 1 new, 2 promotion (filter popup), 3 sales
	 * (tab), 4 price high to low, 5 price low to high (price popup).
	 */
	private String type = "0";
	/**
	 * One-based page requested next. Footer refresh raises it, and a failed or empty later page
	 * lowers it again so the same page is asked for on the next pull.
	 */
	private int pageNum = 1;
	/**
	 * Page size sent as perSize. A returned page shorter than this marks the last page.
	 */
	private int pageCount = 10;
	// 搜索相关
	private String categoryId = "";// 页面显示的产品分类
	private String categoryFlag = "";// 页面为一级分类、二级分类
	private String searchField = "";
	private String searchType = "0";// 0：商品，1：商家，2：分类
	/**
	 * Taken from the intent. The load thread replaces null with an empty string before building
	 * the request.
	 */
	private String mModuleType = "";
	private TextView mTvTitle;

	/**
	 * Backing list shared with the grid adapter. New queries clear it, and mHandler appends each
	 * successful page to it.
	 */
	private List<goodsBeans> mGoodList = new ArrayList<goodsBeans>();
	/**
	 * Created lazily on the first successful page, then reused or rebuilt by mHandler.
	 */
	private MyGridViewAdapter mGvAdapter;
	// 是否有更多商品
	private boolean mHaveMoreGood = true;

	private String projectId;
	// 主页标签页选中后颜色变化
	private List<TextView> mTvList = null;
	private TextView mTvFilter, mTvComplex, mTvSales, mTvPrice;
	private PopupWindow popupWindow;

	private String[] mChosedStrs,// 当前界面选择模式
			mFilterStrs = { "综合", "新品", "促销" }, // 综合模式的筛选方式
			mPriceStrs = { "价格从高到低", "价格从低到高" };// 价格的方式
	// 各种模式的标志，记录当前模式下选择的排序方法，以供显示在界面中
	private int defaultFilterTag = 0;
	/**
	 * Remembered row of the price popup. The popup adapter highlights it the next time the popup
	 * is drawn.
	 */
	private int defaultPriceTag = 0;
	private PopupQuickAdapter mQuickAdapter;
	private PopOnItemClickListener listener;
	private ListView lv;

	// 当前弹出列表的类型：100 为综合，200 为价格
	private static int witchNum = 0;
	/**
	 * Cart item count shown on the badge. Any value of 10 or more is shown as empty text instead
	 * of a number.
	 */
	private int count;
	private TextView num;
	private ImageView mImageRight;
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout mLayoutRight;
	private boolean mIsLimitBuy = false;
	/**
	 * Gate for MyThread's once-a-second loop. onPause clears it in limit-buy mode, which stops the
	 * loop at its next run, and onResume sets it again.
	 */
	private boolean isRun = false;
	/**
	 * Countdown runner. It is created once, on the first successful page in limit-buy mode, and is
	 * registered with each countdown label by the grid adapter.
	 */
	private MyThread thread;
	private ImageView mBuyImg = null;

	private GridView mGvView;
	private ScrollView mSvGoodsList;
	private LoadThread loadThread;
	/**
	 * Raised before every load and stamped into that load's messages as arg1. mHandler ignores any
	 * result whose arg1 no longer matches, so a slow older request cannot append into a newer
	 * list.
	 */
	private int mLoadSeq;
	/** 无网络 */
	public static final int NETWORK_NOT_AVAILABLE = 0x13;
	/** 请求出错 */
	private static final int GET_GOODS_ERROR = 0x11;
	/** 请求成功 */
	private static final int GET_GOODS_SUCCESS = 0x12;
	/** 没有查到指定的数据 */
	public static final int HAVE_NO_DATA = 0x14;
	/**
	 * Overlay shown while a load is running and when the list is empty after an error, no data or
	 * no network. mTvTips carries its message.
	 */
	private LinearLayout mView;
	private TextView mTvTips;

	private ViewGroup mAnimMaskLayout;
	private ImageLoader imageloader;
	private LinearLayout mSearch;
	private TextView mTvType;
	private ClearEditText mEtSearch;
	private TextView mTvSearch;
	/**
	 * Dimming view made visible while either popup is open and hidden by each popup's dismiss
	 * listener.
	 */
	private View mIvTranslate;
	private LinearLayout mLlType;
	// 筛选的类型
	private String[] mTypes = { "商品", "商家", "分类" };
	/**
	 * Built once on first open of the search-type selector and reused afterwards.
	 */
	private PopupWindow typePopupWindow;

	/**
	 * init must run before initView because initView copies searchField into the edit box.
	 * initView must run before initDate, which uses mView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huimin);
		init();
		initView();
		initReceier();
		mGvView.setVisibility(View.VISIBLE);
		initDate();
	}

	/**
	 * Registers two listeners: a receiver that closes the screen on "pay_successed", and an
	 * observer on the cart URI (including descendant URIs) that keeps the badge count current.
	 * onDestroy unregisters both.
	 */
	private void initReceier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("pay_successed");
		receiver = new FinishBroadcastReceiver();
		registerReceiver(receiver, filter);
		mObverser = new MyObserver(new Handler());
		resolver = getContentResolver();
		resolver.registerContentObserver(OProvider.SHOPPING_CARD_URI, true, mObverser);
	}

	private FinishBroadcastReceiver receiver;
	private MyObserver mObverser;
	private ContentResolver resolver;

	/**
	 * Any "pay_successed" broadcast ends this activity.
	 */
	private class FinishBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Each field is nulled after unregistering, so a repeated pass skips the unregister calls.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	 * Intent extras may be absent, giving null. The load thread replaces null category id,
	 * category flag and module type with empty strings, but searchField and searchType are passed
	 * on as read. Limit-buy mode also turns the countdown gate on from the start.
	 */
	private void init() {
		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
		projectId = PublicFunction.getPrefString("default_project_id", "");

		Intent intent = getIntent();
		categoryId = intent.getStringExtra("category_id");
		categoryFlag = intent.getStringExtra("category_flag");
		mModuleType = intent.getStringExtra("moduleType");
		mIsLimitBuy = intent.getBooleanExtra("is_limit_buying", false);// 是否是限时购
		searchField = intent.getStringExtra("search_content");
		searchType = intent.getStringExtra("search_type");
		if (mIsLimitBuy) {
			isRun = true;
		}
	}

	/**
	 * Reuses the header's middle slot as the cart icon with its count badge. All four sort tabs
	 * start gray, and this activity handles both pull-to-refresh directions.
	 */
	private void initView() {

		// 我的title
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_map_scale_layout));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mLayoutRight = (RelativeLayout) findViewById(R.id.midLayout);
		mLayoutRight.setVisibility(View.VISIBLE);
		mLayoutRight.setPadding(0, 0, 15, 0);
		findViewById(R.id.rightLayout).setVisibility(View.GONE);
		mImageRight = (ImageView) findViewById(R.id.imageMid);
		num = (TextView) findViewById(R.id.num);
		mImageRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
		mImageRight.setOnClickListener(this);

		mView = (LinearLayout) findViewById(R.id.view);
		mTvTips = (TextView) findViewById(R.id.tv_tips);
		mIvTranslate = findViewById(R.id.iv_translate);

		// Swaps the plain search bar for the variant that has a type selector, an edit box and a
		// search button.
		findViewById(R.id.search).setVisibility(View.GONE);
		mSearch = (LinearLayout) findViewById(R.id.search1);
		mSearch.setVisibility(View.VISIBLE);
		mTvType = (TextView) findViewById(R.id.tvType);
		mTvType.setOnClickListener(this);
		mEtSearch = (ClearEditText) findViewById(R.id.etSearch01);
		mEtSearch.setText(searchField);
		mTvSearch = (TextView) findViewById(R.id.tvSearch01);
		mTvSearch.setOnClickListener(this);

		mEtSearch.setOnClickListener(this);
		mEtSearch.setFocusable(true);
		mLlType = (LinearLayout) findViewById(R.id.ll_type);

		mTvFilter = (TextView) findViewById(R.id.huimin_tab_filter);
		mTvComplex = (TextView) findViewById(R.id.huimin_tab_complex);
		mTvSales = (TextView) findViewById(R.id.huimin_tab_sales);
		mTvPrice = (TextView) findViewById(R.id.huimin_tab_price);
		mTvFilter.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvComplex.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvSales.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvPrice.setTextColor(getResources().getColor(R.color.font_color_gray));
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
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pScrollView);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Pauses image loading while the grid is scrolled or flung, so scrolling does not start
		// downloads for rows that fly past.
		mGvView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
	}

	/**
	 * Does not clear the list or reset pageNum itself. Callers do that for a new query, while
	 * footer refresh only raises pageNum so the next page is appended.
	 */
	private void initDate() {
		count = PublicFunction.getShoppingCartCount(this);
		mView.setVisibility(View.VISIBLE);

		loadThread = new LoadThread(++mLoadSeq);
		ThreadManager.getLongPool().execute(loadThread);

	}

	/**
	 * The filter and price tabs only open a popup, and the reload happens when a row is picked.
	 * The complex and sales tabs reload at once. For example, tapping sales sets type to "3",
	 * clears the list, resets to page 1 and starts a load.
	 */
	@Override
	public void onClick(View v) {
		TextView tv = null;
		switch (v.getId()) {
		case R.id.huimin_tab_filter:
			tv = mTvFilter;
			witchNum = 100;
			showPopup(mTvFilter);

			break;

		case R.id.huimin_tab_complex:
			tv = mTvComplex;
			type = "0";

			mHaveMoreGood = true;
			mGoodList.clear();
			pageNum = 1;
			initDate();
			break;
		case R.id.huimin_tab_sales:
			tv = mTvSales;
			type = "3";

			mHaveMoreGood = true;
			mGoodList.clear();
			pageNum = 1;
			initDate();
			break;
		case R.id.huimin_tab_price:
			tv = mTvPrice;
			witchNum = 200;
			showPopup(mTvPrice);
			break;
		case R.id.imageMid:
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
			break;
		case R.id.tvType:// 类型，筛选：商品，商家，分类
			initPopup();
			break;
		case R.id.tvSearch01:
			// An empty or all-blank entry searches with an empty searchField instead of the
			// previous keyword.
			String search = mEtSearch.getText().toString().trim();
			if (null == search || "".equals(search)) {
				searchField = "";
			} else {
				searchField = search;
			}
			mGvView.setVisibility(View.VISIBLE);
			mHaveMoreGood = true;
			mGoodList.clear();
			pageNum = 1;
			initDate();
			break;
		default:
			break;
		}
		if (tv != null) {
			setSelectedButton(tv);
		}
	}

	/**
	 * Popup width is fixed at twice the type label's width as measured on first open. Picking row
	 * N sets searchType to String.valueOf(N), so the row order of mTypes (goods, seller, category)
	 * defines codes 0, 1 and 2.
	 */
	private void initPopup() {
		if (null == typePopupWindow) {
			typePopupWindow = new PopupWindow(this);
			typePopupWindow.setWidth(mTvType.getWidth() * 2);
			typePopupWindow.setHeight(LayoutParams.FILL_PARENT);
			LinearLayout view = (LinearLayout) View.inflate(this, R.layout.popup_quick, null);
			ListView lvTopPop = (ListView) view.findViewById(R.id.lv_topPop);
			View view1 = view.findViewById(R.id.view1);
			view1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					typePopupWindow.dismiss();
				}
			});
			MyAdapter adapter = new MyAdapter();
			lvTopPop.setAdapter(adapter);
			lvTopPop.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mTvType.setHint(mTypes[position]);
					mEtSearch.setHint("输入" + mTypes[position] + "名称搜索");
					typePopupWindow.dismiss();
					searchType = String.valueOf(position);
					mHaveMoreGood = true;
					mGoodList.clear();
					pageNum = 1;
					initDate();
				}
			});

			lvTopPop.setVerticalScrollBarEnabled(false);
			typePopupWindow.setContentView(view);
		}
		mIvTranslate.setVisibility(View.VISIBLE);
		typePopupWindow.setFocusable(true);
		typePopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		typePopupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
		typePopupWindow.showAsDropDown(mLlType, 0, 0);
		typePopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mIvTranslate.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Only the complex and sales tabs get the highlight color. The filter and price tabs stay gray
	 * and show their choice through their label text.
	 */
	private void setSelectedButton(TextView tv) {
		revertTextView();
		if (tv == mTvFilter) {
			mTvFilter.setTextColor(getResources().getColor(R.color.font_color_gray));
		} else if (tv == mTvComplex) {
			mTvComplex.setTextColor(getResources().getColor(R.color.orange_darker));
		} else if (tv == mTvSales) {
			mTvSales.setTextColor(getResources().getColor(R.color.orange_darker));
		} else if (tv == mTvPrice) {
			mTvPrice.setTextColor(getResources().getColor(R.color.font_color_gray));
		}
	}

	private void revertTextView() {
		mTvFilter.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvFilter.setBackgroundResource(R.color.white);
		mTvComplex.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvSales.setTextColor(getResources().getColor(R.color.font_color_gray));
		mTvPrice.setTextColor(getResources().getColor(R.color.font_color_gray));
	}

	/**
	 * mChosedStrs must be set before the list is drawn because the adapter's count and rows read
	 * it. The popup, adapter and listener are built once for whichever tab opens first, so
	 * changeView retargets the latter two on every later open.
	 */
	private void showPopup(TextView tv) {

		if (tv == mTvFilter) {
			mChosedStrs = mFilterStrs; // 综合界面
		} else if (tv == mTvPrice) {
			mChosedStrs = mPriceStrs; // 价格界面
		}

		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(tv.getWidth());
			popupWindow.setHeight(LayoutParams.FILL_PARENT);

			LinearLayout view = (LinearLayout) View.inflate(this, R.layout.popup_quick, null);
			View view1 = view.findViewById(R.id.view1);
			view1.setOnClickListener(new OnClickListener() {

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
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
		popupWindow.showAsDropDown(tv, 0, 0);
		mIvTranslate.setVisibility(View.VISIBLE);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mSearch.setVisibility(View.VISIBLE);
				mIvTranslate.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Lists the strings in mChosedStrs and highlights the row last picked for the tab it is
	 * currently bound to.
	 */
	private class PopupQuickAdapter extends BaseAdapter {

		public PopupQuickAdapter(TextView tv) {
			super();
			this.tv = tv;
		}

		@Override
		public int getCount() {
			return mChosedStrs.length;
		}

		public void changeView(TextView tv) {
			this.tv = tv;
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
			ViewHolder holder;
			if (tv == mTvFilter) {
				filterTag = defaultFilterTag;
			} else if (tv == mTvPrice) {
				priceTag = defaultPriceTag;
			}
			if (convertView == null) {
				convertView = View.inflate(SearchActivity.this, R.layout.item_sort_mode, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.sortName);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(mChosedStrs[position]);
			// 设置默认的颜色
			holder.tv.setTextColor(getResources().getColor(R.color.darker_gray));
			convertView.setBackgroundResource(R.color.white);
			holder.iv.setVisibility(View.INVISIBLE);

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

			// Stores the popup kind (100 filter, 200 price) on the row, because the click listener
			// reads it to decide which sort codes apply.
			convertView.setTag(R.id.sortName, witchNum);
			return convertView;
		}

		private TextView tv;
		private int filterTag, priceTag;

		public class ViewHolder {
			TextView tv;
			ImageView iv;
		}
	}

	/**
	 * Maps a picked row to a sort code and label, then restarts loading from page 1. For example,
	 * in the price popup row 0 sets type "4", relabels the price tab and resets the filter tab's
	 * text to its first label.
	 */
	private class PopOnItemClickListener implements OnItemClickListener {

		private TextView v;

		public PopOnItemClickListener(TextView v) {
			this.v = v;
		}

		public void changeView(TextView v) {
			this.v = v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The value was set by PopupQuickAdapter.getView from witchNum when the row was drawn.
			int num = (Integer) view.getTag(R.id.sortName);
			// 先确定这个popupwindow的具体类型，利用初始化加载时候填入的属性值
			if (num == 100) {

				// 记录筛选的条件，一级目录
				defaultFilterTag = position;

				if (position == 0) {
					v.setText("综合");
					type = "0";
				} else if (position == 1) {
					v.setText("新品");
					type = "1";
				} else if (position == 2) {
					v.setText("促销");
					type = "2";
				}

			} else if (num == 200) {
				defaultPriceTag = position;

				if (position == 0) {
					v.setText("从高到低");
					type = "4";
				} else if (position == 1) {
					v.setText("从低到高");
					type = "5";
				}
				mTvFilter.setText("综合");
			}
			mHaveMoreGood = true;
			mGoodList.clear();
			pageNum = 1;
			initDate();

			// Invalidation forces rows to be redrawn, so the next open highlights the newly stored
			// choice.
			mQuickAdapter.notifyDataSetInvalidated();
			popupWindow.dismiss();
		}

	}

	/**
	 * Refreshes the badge, since the cart may have changed on another screen. In limit-buy mode it
	 * sets isRun again and reposts the countdown after one second, because onPause let the loop
	 * stop.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		count = PublicFunction.getShoppingCartCount(this);
		num.setText(count >= 10 ? "" : String.valueOf(count));
		if (mIsLimitBuy) {
			isRun = true;
			if (thread != null) {
				mHandler.postDelayed(thread, 1000);// 再次显示界面时重启线程
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 使得从详情进入的线程不再执行
		if (mIsLimitBuy) {
			isRun = false;
		}
	}

	/**
	 * Handoff slot for JoinToCardThread, which copies it when the task object is constructed.
	 */
	private goodsBeans mGoods;

	/**
	 * Binds each good and decides whether it may enter the cart. Later checks only ever set false,
	 * so they override an earlier true. For example, a good with an actual price but an empty
	 * standard model ends up false and its cart button shows a toast instead.
	 */
	private class MyGridViewAdapter extends GoodsGridviewAapter {

		public MyGridViewAdapter(List<goodsBeans> mGoodList) {
			super(mGoodList);
		}

		class ViewHolder {
			TextView tv_good_name;
			TextView tv_price;
			TextView tv_litmit_time;
			ImageView iv_tips;
			Button btn_cart;
			ImageView iv_goodsPic;
			LinearLayout ll_limit_time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SearchActivity.this, R.layout.item_good_recommend, null);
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
			// The actual price is preferred over the list price. With neither, the text reads as
			// having no price and the good is blocked from the cart.
			if (null != good.getGoodsActualPrice() && !"".equals(good.getGoodsActualPrice())) {
				holder.tv_price.setText("￥" + good.getGoodsActualPrice());
				goodCanAddToCart.put(good.getGoodsId(), true);
			} else if (null != good.getGoodsPrice() && !"".equals(good.getGoodsPrice())) {
				holder.tv_price.setText("￥" + good.getGoodsPrice());
				goodCanAddToCart.put(good.getGoodsId(), true);
			} else {
				holder.tv_price.setText("暂无售价");
				goodCanAddToCart.put(good.getGoodsId(), false);
			}

			if (mIsLimitBuy) {
				holder.tv_litmit_time.setVisibility(View.VISIBLE);
				holder.iv_tips.setVisibility(View.VISIBLE);
				holder.ll_limit_time.setVisibility(View.VISIBLE);
				if (!"".equals(good.getLimitEndTime()) && null != good.getLimitEndTime()) {
					// The countdown map is keyed by the label view, so a recycled row replaces its
					// old entry instead of adding another.
					thread.addToMap(holder.tv_litmit_time, good.getLimitEndTime(), good.getGoodsId());
				} else {
					goodCanAddToCart.put(good.getGoodsId(), false);
					holder.tv_litmit_time.setHint("已过期");
				}
			}
			if (PublicFunction.isStringNullOrEmpty(good.getStandardModel())) {
				goodCanAddToCart.put(good.getGoodsId(), false);
			}
			// The good's relative picture path is appended to a fixed server prefix.
			final String picUrl = "http://shop.example/qpi/" + good.getGoodsUrl();
			if (null != good.getGoodsUrl() && !"".equals(good.getGoodsUrl())) {
				displayImage(picUrl, holder.iv_goodsPic);
			} else {
				// Cancels any pending load for this recycled image view, so an earlier row's
				// picture does not appear in it.
				imageloader.cancelDisplayTask(holder.iv_goodsPic);
				holder.iv_goodsPic.setImageDrawable(null);
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
					intent.putExtra("extra_prefix", good.getGoodsId());
					startActivity(intent);
				}
			});
			final ViewHolder holder1 = holder;
			holder.btn_cart.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// The entry for this id was always written earlier in this same getView call,
					// so the lookup finds a value.
					if (goodCanAddToCart.get(good.getGoodsId())) {
						addToCart(holder1.btn_cart, good);
					} else {
						showCustomToast("该商品不允许加入购物车");
					}
				}
			});

			return convertView;

		}

	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	/**
	 * Opens the cart, as tapping the cart icon does.
	 */
	public void onMidClicked(View v) {
		Intent intent = new Intent(this, ShoppingCartActivity.class);
		startActivity(intent);
	}

	/**
	 * Pull-down restarts the current query from page 1 with an empty list.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mHaveMoreGood = true;
		mGoodList.clear();
		pageNum = 1;
		initDate();
	}

	/**
	 * Pull-up loads the next page only while the last page was full. Otherwise it tells the user
	 * there is no more data and closes the footer indicator.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (mHaveMoreGood) {
			pageNum += 1;
			initDate();
		} else {
			showCustomToast("没有更多数据");
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Runs one request per load, because every branch clears flag after sending exactly one
	 * message. The finally block turns any outcome into a message: null list means error
	 * (including exceptions), empty list means no data, and anything else means success with the
	 * list as obj.
	 */
	private class LoadThread implements Runnable {
		private final int mSeq;

		LoadThread(int seq) {
			mSeq = seq;
		}

		@Override
		public void run() {
			boolean flag = true;
			while (flag) {
				String rawUrl = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsByCategoryAndSort";
				Message message = Message.obtain();
				message.arg1 = mSeq;
				ParseTool tool = new ParseTool();
				List<goodsBeans> tempList = null;
				if (PublicFunction.isNetworkAvailable(getBaseContext())) {
					try {
						// Absent intent extras are replaced with empty strings before the values
						// go into the request map.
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
						System.out.println("projectId=" + projectId + "&type=" + type + "&categoryFlag=" + categoryFlag + "&categoryId=" + categoryId + "&pageNum=" + pageNum + "&perSize=" + pageCount + "&searchField=" + searchField + "&searchType=" + searchType + "&moduleType=" + mModuleType + "&userId=" + userId);
						InputStream is = tool.getUrlDataOfPost(rawUrl, valuePair, -1);
						tempList = tool.getCategoryGoods(is);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (tempList == null) {
							message.what = GET_GOODS_ERROR;
							mHandler.sendMessage(message);
							flag = false;
						} else if (tempList.size() == 0) {
							message.what = HAVE_NO_DATA;
							mHandler.sendMessage(message);
							flag = false;
						} else {
							message.obj = tempList;
							message.what = GET_GOODS_SUCCESS;
							mHandler.sendMessage(message);
							flag = false;
						}
					}

				} else {
					message.what = NETWORK_NOT_AVAILABLE;
					mHandler.sendMessage(message);
					flag = false;
				}
			}
		}
	}

	/**
	 * Messages with what 1 skip the sequence check, because they only re-enable a cart button. Any
	 * other message whose arg1 differs from mLoadSeq belongs to a superseded load and is dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1 && msg.arg1 != mLoadSeq) {
				return; // a result of an outdated load
			}
			switch (msg.what) {
			case GET_GOODS_SUCCESS:

				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				List<goodsBeans> pageList = (List<goodsBeans>) msg.obj;
				mGoodList.addAll(pageList);
				// 最后一页判断
				if (pageList.size() < pageCount) {
					mHaveMoreGood = false;
				}
				if (null == mGvAdapter) {
					mGvAdapter = new MyGridViewAdapter(mGoodList);
					mGvView.setAdapter(mGvAdapter);
				} else {
					// In limit-buy mode the adapter is rebuilt instead of notified.
					if (!mIsLimitBuy) {
						mGvAdapter.notifyDataSetChanged();
					} else {
						mGvAdapter = new MyGridViewAdapter(mGoodList);
						mGvView.setAdapter(mGvAdapter);
					}
				}
				if (mIsLimitBuy) {
					// The countdown runner is started only once, however many pages arrive.
					if (thread == null) {
						thread = new MyThread();
						PublicFunction.runOnUiThread(thread);
					}
				}
				mView.setVisibility(View.GONE);
				break;
			case GET_GOODS_ERROR:

				mPullToRefreshView.onHeaderRefreshComplete();
				// With nothing shown yet, the overlay reports the failure. Otherwise the failed
				// page was a footer load, so pageNum is undone and paging stays open. For example,
				// page 3 failing puts pageNum back to 2, so the next pull asks for 3 again.
				if (mGoodList.size() == 0) {
					mTvTips.setHint("请求失败");
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
					mHaveMoreGood = true;
					showCustomToast("请求失败");
					mPullToRefreshView.onFooterRefreshComplete();
					pageNum--;
				}

				break;
			case HAVE_NO_DATA:
				mPullToRefreshView.onHeaderRefreshComplete();
				// With nothing shown yet, the overlay reports that nothing was found. Otherwise an
				// empty later page ends paging and undoes the pageNum increase.
				if (mGoodList.size() == 0) {
					mTvTips.setHint("暂时没有相关数据");
					mView.setVisibility(View.VISIBLE);
				} else {
					mView.setVisibility(View.GONE);
					mHaveMoreGood = false;
					showCustomToast("没有更多数据");
					mPullToRefreshView.onFooterRefreshComplete();
					pageNum--;
				}
				break;
			case NETWORK_NOT_AVAILABLE:
				mPullToRefreshView.onHeaderRefreshComplete();
				mTvTips.setHint("连接不到网络，请检查网络状态");
				mView.setVisibility(View.VISIBLE);
				break;
			// Sent by addToCart two seconds after a cart tap, this re-enables that button.
			case 1:
				((Button) msg.obj).setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used as a Runnable posted to mHandler. Each run passes every registered label and its
	 * "endTime&goodsId" string to checkLimitTime, then reposts itself one second later while isRun
	 * holds.
	 */
	private class MyThread extends Thread {
		private Map<TextView, String> maps = new HashMap<TextView, String>();

		public void addToMap(TextView view, String endTime, String goodsId) {
			String s = endTime + "&" + goodsId;
			maps.put(view, s);
		}

		public void run() {
			// 有的用户在详情界面，线程在主机界面执行而且重写启动，有的没有在详情页面用 isRun区分
			if (isRun) {
				Set<TextView> keySet = maps.keySet();
				for (TextView textView : keySet) {
					String endTime = maps.get(textView);
					System.out.println("endTime = " + endTime);
					PublicFunction.checkLimitTime(textView, endTime);
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	}

	private Button mBtnAdd;

	// 商品加入购物车的集合
	private Map<String, Boolean> goodCanAddToCart = new HashMap<String, Boolean>();

	/**
	 * The button and good are stored before the task is created because JoinToCardThread copies
	 * mGoods at construction. The button stays disabled until mHandler receives the delayed what 1
	 * message. The animation starts from the horizontal center of the button.
	 */
	@SuppressLint("NewApi")
	protected void addToCart(Button mBtnAdd, goodsBeans good) {
		this.mBtnAdd = mBtnAdd;
		this.mGoods = good;
		mBtnAdd.setEnabled(false);
		// 添加数据至数据库
		JoinToCardThread mJoinToCardThread = new JoinToCardThread();
		mJoinToCardThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Message message = mHandler.obtainMessage(1, mBtnAdd);
		mHandler.sendMessageDelayed(message, 2000);// 2s留住按钮

		// 添加动画
		int[] start_location = new int[2];
		mBtnAdd.getLocationInWindow(start_location);
		start_location[0] = start_location[0] + mBtnAdd.getWidth() / 2;
		mBuyImg = new ImageView(this);
		mBuyImg.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_enlargeroadmap_progressbar);
		setAnim(mBuyImg, start_location);
	}

	/**
	 * Each call adds a new full-window overlay holding the flying image. A linear horizontal move
	 * combined with an accelerating vertical move over 500 ms bends the path toward the cart icon.
	 * At the end the image is hidden, the overlay is removed in a posted runnable after the
	 * callback returns, and the badge is refreshed.
	 */
	private void setAnim(final View v, int[] start_location) {
		mAnimMaskLayout = null;
		mAnimMaskLayout = createAnimLayout();
		final ViewGroup animLayout = mAnimMaskLayout;
		mAnimMaskLayout.addView(v);
		final View view = addViewToAnimLayout(mAnimMaskLayout, v, start_location);
		int[] end_location = new int[2];
		mImageRight.getLocationInWindow(end_location);

		// Offsets are relative to the start point, because the translations move the view from
		// where its margins placed it.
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
				v.setVisibility(View.GONE);
				animLayout.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(animLayout);
					}
				});
				num.setVisibility(View.VISIBLE);
				count = PublicFunction.getShoppingCartCount(getApplicationContext());
				num.setText(count >= 10 ? "" : String.valueOf(count));

			}
		});
	}

	/** 创建动画层 */
	private ViewGroup createAnimLayout() {
		// Transparent, window-sized layer added to the decor view so the flying image can move
		// across the whole screen above the content.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at window coordinates by using them as margins inside the overlay. setAnim
	 * has already added the view, and the same view is returned.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Works on background threads. It looks up a cart row by goods id, module type, first model
	 * and project id. An existing row has its count raised by one, otherwise a new row is inserted
	 * with count 1. The resulting count is then sent to the server. For example, an existing count
	 * of 2 becomes 3 locally and "3" is sent.
	 */
	private class JoinToCardThread extends AsyncTask<Void, Void, Void> {
		private final goodsBeans mGoods = SearchActivity.this.mGoods;

		@Override
		protected Void doInBackground(Void... params) {
			String model = "";
			String projectid = PublicFunction.getPrefString("default_project_id", "");
			int count = 0;
			if (!PublicFunction.isStringNullOrEmpty(mGoods.getStandardModel())) {
				// Only the first comma-separated model is used. For example, "A,B" stores and
				// matches "A".
				String[] modelstemp = mGoods.getStandardModel().split(",");// goodsModels
				model = modelstemp[0];
			}

			ContentValues values = new ContentValues();
			// 先通过goods_id查询购物车中是否存在相关数据,存在则更新，不存在则加入
			String selection = "goods_id = ? AND goods_type = ? AND standard_model = ? AND project_id = ?";
			String[] selectionArgs = new String[] { String.valueOf(mGoods.getGoodsId()), String.valueOf(mGoods.getModuleType()), model, projectid };
			Cursor cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, selection, selectionArgs, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(cursor.getColumnIndex("goods_count"));
				values.put("goods_count", count + 1);
				getContentResolver().update(OProvider.SHOPPING_CARD_URI, values, selection, selectionArgs);
			} else {
				String userid = PublicFunction.getPrefString("userId", "");

				values.put("goods_id", mGoods.getGoodsId());
				values.put("goods_name", mGoods.getGoodsName());
				values.put("user_id", userid);
				String price = "";
				if (null != mGoods.getGoodsActualPrice() && !"".equals(mGoods.getGoodsActualPrice())) {
					price = mGoods.getGoodsActualPrice();
				} else if (null != mGoods.getGoodsPrice() && !"".equals(mGoods.getGoodsPrice())) {
					price = mGoods.getGoodsPrice();
				}

				values.put("goods_price", price);

				String picUrl = mGoods.getGoodsUrl();
				String[] urls = picUrl == null ? null : picUrl.split(",");
				// Stores only the first comma-separated picture path, or an empty string when
				// there is none.
				values.put("goods_url", urls == null ? "" : urls.length > 0 ? urls[0] : "");
				values.put("goods_count", 1);
				values.put("seller_id", mGoods.getSellerId());
				values.put("support_coupons", mGoods.getSupportCoupons());
				values.put("goods_type", mGoods.getModuleType());

				Log.i("显示", "sellerName:  " + mGoods.getSellerName());
				values.put("seller_name", mGoods.getSellerName());
				values.put("sg_brand", mGoods.getSgBrand());
				values.put("standard_model", model);
				values.put("support_coupons", mGoods.getSupportCoupons());
				values.put("project_id", projectid);
				values.put("delivery_type", mGoods.getDeliveryType());

				getContentResolver().insert(OProvider.SHOPPING_CARD_URI, values);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// count stays 0 on the insert path, so the server receives "1" for a new row.
			if (count > 0) {
				SaveShopping_car(mGoods.getGoodsId(), (count + 1) + "", model);
			} else {
				SaveShopping_car(mGoods.getGoodsId(), 1 + "", model);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the database work, so the badge reflects the inserted or
			// updated row.
			count = PublicFunction.getShoppingCartCount(SearchActivity.this);
			num.setText(count >= 10 ? "" : String.valueOf(count));
		}
	}

	/**
	 * Shows the three search-type names in mTypes order. The row position becomes searchType.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return mTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(SearchActivity.this, R.layout.item_sort_mode, null);
				holder = new Holder();
				holder.tv = (TextView) convertView.findViewById(R.id.sortName);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv.setText(mTypes[position]);
			return convertView;
		}

		class Holder {
			TextView tv;
		}
	}

	/** 保存数据到购物车 **/
	private void SaveShopping_car(String goodId, String goodCount, String model) {
		// Called from the cart task's background thread. It does nothing without both a stored
		// user id and project id. Request and parse exceptions are only printed, and the server's
		// result code is logged but never acted on.
		String userIDstr = PublicFunction.getPrefString("userId", "");
		String projectstr = PublicFunction.getPrefString("default_project_id", "");
		if (PublicFunction.isStringNullOrEmpty(userIDstr) || PublicFunction.isStringNullOrEmpty(projectstr)) {
			return;
		}
		String requestUrl = "http://shop.example/qpi/rest/goodsModuleInfo/saveShoppingCartOrder";

		Map<String, String> values = new HashMap<String, String>();
		values.put("userId", userIDstr);
		values.put("projectId", projectstr);
		values.put("goodsId", goodId);
		values.put("goodsNum", goodCount);
		values.put("goodsModel", model);
		ParseTool tool = new ParseTool();
		try {

			InputStream is = tool.getUrlDataOfPost(requestUrl, values, -1);
			int result = tool.getResult(is);

			Log.i(requestUrl + "?userId=" + values.get("userId") + "&projectId=" + values.get("projectId") + "&goodsId=" + values.get("goodsId") + "&goodsNum=" + values.get("goodsNum") + "&goodsModel=" + values.get("goodsModel"));
			Log.i("result=" + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Observes the cart URI so any insert or update there refreshes the badge. The Handler passed
	 * in decides which thread onChange runs on.
	 */
	private class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			count = PublicFunction.getShoppingCartCount(SearchActivity.this);
			System.out.println("onChange count === " + count);
			num.setText(count >= 10 ? "" : String.valueOf(count));
		}
	}

}
