/*
 * Renders a shop page with three parts: an auto-playing image carousel, a horizontal strip of
 * category tabs, and a list with one row per category, each row holding a grid of goods. initData
 * runs MyThread on a pooled thread, which posts a message to mHandler. On success the handler
 * installs mCategorylist, starts RequestImageUrlThread for the carousel, builds the tabs and binds
 * MyListViewAdapter. A cart tap runs addToCart, which starts LoadDetailGoodsTask; that task opens
 * a BottomGoodsMenu whose MenuClickItem runs JoinToCardThread. mGoods and menuWindow must be set
 * before that thread runs, and setShopCarNumber refreshes the badge afterwards.
 */
package com.talvifen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.activity.MallActivity;
import com.talvifen.activity.MallSearchActivity;
import com.talvifen.android.widget.CircleFlowIndicator;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.dialog.BottomGoodsMenu;
import com.talvifen.model.Category;
import com.talvifen.model.Goods;
import com.talvifen.model.HomeimageBean;
import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.adapter.CarouselAdapter;
import com.talvifen.owner.ui.adapter.GoodsGridviewAapter;
import com.talvifen.owner.ui.homepage.CategoryActivity;
import com.talvifen.owner.ui.homepage.ConfirmOrderActivity;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.HuiminActivity;
import com.talvifen.owner.ui.homepage.ShoppingCartActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshView;
import com.talvifen.ui.customviews.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.talvifen.ui.customviews.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.talvifen.util.DebugLog;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
import com.talvifen.view.MyGridView;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallRecommentFrag extends BaseFrag implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	/**
	 * Title, tips and search widgets, looked up once in initView.
	 */
	private TextView mTvTitle, mTvTips;
	private EditText mEtSearch;
	private LinearLayout mLlSearch;

	/**
	 * v is the tips overlay. initData shows it, the error and no-data branches keep it visible,
	 * and a successful load hides it. rootView is the inflated layout, kept across view
	 * re-creation.
	 */
	private View v, rootView;
	private HorizontalScrollView mHscv;
	private LinearLayout mLlCategorys;
	private ListView mListView;
	/**
	 * Holds the name of each category in mCategorylist, in the same order.
	 */
	private List<String> mCategoryNames = new ArrayList<String>();
	/**
	 * Tab views, index-aligned with mCategorylist, so tab k stands for list row k + 1 (row 0 is
	 * the carousel header).
	 */
	private List<View> mViewLists = new ArrayList<View>();
	private MyListViewAdapter mLvAdapter;

	/**
	 * Set to the first visible list position on each scroll.
	 */
	private int mPosition;
	/**
	 * Zero-based index of the highlighted tab.
	 */
	private int mTempPosition;
	/**
	 * Message codes: MyThread sends the first four to mHandler, and onFooterRefresh sends
	 * NO_MORE_CATEGORY.
	 */
	public static final int GET_CATEGORY_ERROR = 0;
	public static final int GET_CATEGORY_SUCCESS = 1;
	public static final int NETWORK_NOT_AVAILABLE = 3;
	public static final int HAVE_NO_DATA = 4;
	public static final int NO_MORE_CATEGORY = 5;
	private ArrayList<Category> mCategorylist;
	/**
	 * One Runnable instance, created once and handed to the pool again on each load.
	 */
	private MyThread mThread;

	private PullToRefreshView mPullToRefreshView;
	private ImageView imageMid;
	private TextView num;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	
	}
	/**
	 * Stops carousel auto-play while the page is not visible; onResume restarts it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(viewFlow!=null){
			viewFlow.stopAutoFlowTimer();
		}
	}
	/**
	 * Also recounts the cart badge, since items may have been added on other screens while this
	 * one was paused.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		setShopCarNumber();
		if(viewFlow!=null){
			viewFlow.startAutoFlowTimer();
		}
	}
	/**
	 * The inflated view is built and initialised only once, so a fragment that returns from the
	 * back stack keeps its loaded data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mall_page_recomment, null);
			init(rootView);
		}
		// The cached view may still be attached to the previous container, and a view can have
		// only one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private CarouselAdapter mImageAdapter;
	private  int  [] sizes;
	/**
	 * Reads the project id used by MyThread, then sets up the shared ImageLoader and display
	 * options. initView must run before initData, because initData touches v and later the handler
	 * touches the list views.
	 */
	private void init(View view) {
		// Read only here, so a project switch takes effect only when init runs again.
		projectId = PublicFunction.getPrefString(
				"default_project_id", "");
		imageloader = ImageLoader.getInstance();
		imageloader.init(ImageLoaderConfiguration.createDefault(mContext));
	    sizes=PublicFunction.getScreenSize(mContext);
		// No placeholders are set, so an image view stays blank until its picture arrives.
		// Pictures are cached in memory and on disk, scaled exactly, and drawn with corners
		// rounded by 20.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		initView(view);
		initData();

	}
	/**
	 * Resets the cart count, the per-goods "can add" map and the tab position, shows the tips
	 * overlay, and re-runs the category fetch. Called on the first load and on pull-down refresh.
	 */
	private void initData() {
		count = PublicFunction.getShoppingCartCount(mContext);
		goodCanAddToCart.clear();
		v.setVisibility(View.VISIBLE);

		mPosition = 0;
		mTempPosition = 0;

		// The same Runnable is reused; each execute call starts a new independent run, because run
		// keeps its state in locals.
		if (mThread == null) {
			mThread = new MyThread();
		}
		ThreadManager.getLongPool().execute(mThread);
	}

	/**
	 * Rebuilds the tab strip from mCategorylist. Every tab gets the same size, which setChosedView
	 * relies on when it computes the scroll offset.
	 */
	private void createView() {// 循环创建分类标题栏
		mViewLists.clear();
		mLlCategorys.removeAllViews();
		for (Category cate : mCategorylist) {// mCategorylist为一级目录信息
			LinearLayout view = (LinearLayout) View.inflate(mContext,
					R.layout.item_category, null);
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(cate.getCategoryName());

			// 根据地址加载图片
			ImageView iv = (ImageView) view.findViewById(R.id.btn);
			// The icon is a square one sixth of sizes[0]; for example 720 gives 120 by 120.
			iv.getLayoutParams().height = sizes[0]/6;
			iv.getLayoutParams().width= sizes[0]/6;
			
			// Categories with no picture path get a default icon background instead of a network
			// load.
			if(!PublicFunction.isStringNullOrEmpty(cate.getCategoryPicUrl())){
				String url = "http://shop.example/qpi/" + cate.getCategoryPicUrl();
				 displayImage(url, iv);
			}
			else{
				iv.setBackgroundResource(R.drawable.home_nor);
			}

			
			
			//获取TextView高度
			tv.measure(0, 0);
			// measure(0, 0) passes UNSPECIFIED specs, so the label reports its natural height
			// before layout. The tab is icon height plus label height plus 5dp tall, and icon
			// width plus 14dp wide; for example 120 + 28 at density 2 gives 148.
			params.height = iv.getLayoutParams().height
					+ tv.getMeasuredHeight() + PublicFunction.dip2px(mContext, 5.0F);
			params.width = iv.getLayoutParams().width + PublicFunction.dip2px(mContext, 14.0F);

			view.setLayoutParams(params);
			mViewLists.add(view);
			view.setOnClickListener(this);
			mLlCategorys.addView(view);
		}

		// Highlights the first tab and jumps the list to position 1, the first category row after
		// the header.
		setChosedView(1, true);
	}

	/**
	 * i is a list position: tab i - 1 is highlighted, and with flag true the list is moved to
	 * position i. The early return covers only indices greater than the tab count; an index equal
	 * to the count, or the -1 that i = 0 gives, matches no tab, so every tab is drawn as
	 * unselected.
	 */
	private void setChosedView(int i, boolean flag) {
		mTempPosition = i-1;
		if (mTempPosition > mViewLists.size()) {
			return;
		}

		if (flag) {
			mListView.setSelection( mTempPosition + 1);
		}

		// Tabs share one width, so tab x starts at width * x; for example tab 2 at width 148
		// scrolls the strip to 296.
		for (int x = 0; x < mViewLists.size(); x++) {
			if (x == mTempPosition) {
				setItemSelected(mViewLists.get(x), true);
				mHscv.scrollTo(mViewLists.get(x).getWidth() * x, 0);
			} else {
				setItemSelected(mViewLists.get(x), false);
			}
		}
	}

	/**
	 * Selected tabs get white text on the highlight drawable; other tabs get light gray text on
	 * white.
	 */
	private void setItemSelected(View view, boolean flag) {
		if (flag) {
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.home_recommend_bg);
		} else {
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setTextColor(getResources().getColor(R.color.light_gray));
			view.setBackgroundResource(R.color.white);
		}
	}

	/**
	 * Binds the title bar, search entry, tab strip and list. It also builds the carousel header,
	 * which stays hidden behind a placeholder background until images arrive.
	 */
	private void initView(View view) {
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.goods_recommend));
		view.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.rightLayout).setVisibility(View.GONE);
		view.findViewById(R.id.midLayout).setVisibility(View.VISIBLE);
		
		imageMid = (ImageView) view.findViewById(R.id.imageMid);
		imageMid.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
		
		num = (TextView) view.findViewById(R.id.num);
		
		ImageView imageRight = (ImageView) view
				.findViewById(R.id.imageRight);
		imageRight.setVisibility(View.VISIBLE);
		imageRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space);

		mLlSearch = (LinearLayout) view.findViewById(R.id.ll_search);
		mEtSearch = (EditText) view.findViewById(R.id.etSearch);
		mEtSearch.setOnClickListener(this);
		mLlSearch.setOnClickListener(this);

		v = view.findViewById(R.id.view);
		mTvTips = (TextView) view.findViewById(R.id.tv_tips);
		mHscv = (HorizontalScrollView) view.findViewById(R.id.h_scrollview);
		// 不显示水平和垂直滚动条
		mHscv.setHorizontalScrollBarEnabled(false);
		mHscv.setVerticalScrollBarEnabled(false);

		mLlCategorys = (LinearLayout) view.findViewById(R.id.ll_category_first);
		mListView = (ListView) view.findViewById(R.id.lv_category_recommends);

		// The header is added here, before mListView gets its adapter in mHandler. Android
		// versions before API 19 reject addHeaderView after setAdapter.
		FrameLayout	 mHeaderView = (FrameLayout) View.inflate(mContext, R.layout.header_item, null);
		
		framelayout=(FrameLayout)mHeaderView.findViewById(R.id.framelayout);
		framelayout.setBackgroundResource(R.drawable.goods_recommode_default);
		viewFlow = (ViewFlow) mHeaderView.findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) mHeaderView
				.findViewById(R.id.viewflowindic);
		// The dot indicator stays hidden until RequestImageUrlThread has real images.
		indic.setVisibility(View.GONE);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
		mListView.addHeaderView(mHeaderView);
		// 上拉属性
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pScrollView);
		// Pulling up only ever reports that there are no more categories (see onFooterRefresh);
		// the list itself is not paged.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		
		
		
	}

	/**
	 * Closes the host activity.
	 */
	public void onLeftClicked(View v) {
		getActivity().finish();
	}

	/**
	 * Opens the full category screen, marked with the "GoodsRecommendsActivity" extra.
	 */
	public void onRightClicked(View v) {
		Intent intent = new Intent(mContext, CategoryActivity.class);
		intent.putExtra("GoodsRecommendsActivity", "1");
		startActivity(intent);
		
	}

	/**
	 * Handles the search field and the tab clicks. Either search view opens the search screen; a
	 * click on any other registered view is matched against the tab list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
		case R.id.etSearch:
			PublicFunction.closeKeyBoard(getActivity(), getActivity());
			Intent intent = new Intent();
			intent.setClass(mContext, MallSearchActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}

		// 其他一级目录的事件处理
		for (View view : mViewLists) {
			if (v == view) {
				setChosedView(mViewLists.indexOf(view) + 1, true);
			}
		}

	}

	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private FrameLayout framelayout;
	/**
	 * Set true by pull-down refresh and not reset in this class. While false, mHandler completes
	 * loads through the footer-refresh calls.
	 */
	private boolean flag;
	/**
	 * Rows read mCategoryNames and mCategorylist at the same position, so the two lists have to
	 * stay index-aligned. The name list keeps every category, empty names included.
	 */
	private class MyListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCategoryNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategoryNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.item_mall_recommends, null);
				holder.tvFirstCategory = (TextView) convertView
						.findViewById(R.id.tv_first_category);
				holder.gvRecommendgoods1 = (MyGridView) convertView
						.findViewById(R.id.gv_recommendgoods_1);
				holder.tv_more = (TextView) convertView
						.findViewById(R.id.tv_more);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are bound only once mCategorylist has entries; before that, the name list is
			// empty too, so getCount is 0.
			final String categoryName = mCategoryNames.get(position);
			if (mCategorylist.size() > 0){
				final Category category = mCategorylist.get(position);
				holder.tvFirstCategory.setText(categoryName);
				// Replaces the shared mGoodList field and mGvAdapter each time a row is bound, so
				// they hold the data of whichever row was bound last.
				mGoodList = category.getCategoryRecList();
			    mGvAdapter = new MyGridViewAdapter(
						mGoodList);
				holder.gvRecommendgoods1.setAdapter(mGvAdapter);
				// The listener is set again on every bind, so a recycled row opens the category it
				// currently shows.
				holder.tv_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,HuiminActivity.class);

						intent.putExtra("category_id",
								category.getCategoryId());
						// The flag is parsed as an integer and passed on incremented. Rows here
						// only hold categories whose flag is "0" (see MyThread), so "1" is sent.
						int flag = Integer.valueOf(category
								.getCategoryFlag());
						intent.putExtra("category_flag",
								String.valueOf(flag + 1));
						intent.putExtra("moduleType", "7");
						startActivity(intent);
					}
				});
				
			}

			return convertView;
		}

		public class ViewHolder {
			TextView tvFirstCategory;
			MyGridView gvRecommendgoods1;
			TextView tv_more;
		}
	}

	/**
	 * Fetches the recommended categories. Every path either returns or clears runFlag, so the loop
	 * body runs once per execution. The result list is built here, off the main thread, and
	 * mHandler installs it as mCategorylist after the message arrives.
	 */
	private class MyThread implements Runnable {
		@Override
		public void run() {
			// Every branch below either returns or sets runFlag to false, so the loop body runs
			// once per execution.
			boolean runFlag = true;
			while (runFlag) {
				ArrayList<Category> categoryList = new ArrayList<Category>();

				// 1.先获取一级目录
				Message message = Message.obtain();
				ParseTool tool = new ParseTool();
				ArrayList<Category> categorysRec = null;// 获取一级目录
				String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsByCategoryRec?projectId="
						+ projectId + "&recType=4";
				Log.i("load category url:" + url);
				boolean flag = PublicFunction
						.isNetworkAvailable(mContext);
				// Without a connection no request is made, and the handler shows the network hint.
				if (!flag) {
					message.what = NETWORK_NOT_AVAILABLE;
					mHandler.sendMessage(message);
					return;
				}
				try {
					// If the request throws, categorysRec is still this empty list, so the finally
					// block reports GET_CATEGORY_ERROR.
					categorysRec = new ArrayList<Category>();
					InputStream in = tool.getUrlDataOfGet(url, false);
					categorysRec = tool.getCategorysRec(in);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (categorysRec != null && categorysRec.size() > 0) {
						for (Category category : categorysRec) {
							// Only top-level categories, flag "0", are kept; the other entries of
							// the response are dropped.
							if ("0".equals(category.getCategoryFlag()))
								categoryList.add(category);
						}
						if (categoryList == null) {
							message.what = HAVE_NO_DATA;
							mHandler.sendMessage(message);
							runFlag = false;
						} else if (categoryList.size() == 0) {
							message.what = HAVE_NO_DATA;
							mHandler.sendMessage(message);
							runFlag = false;
						} else if (categoryList.size() > 0) {
							// The filtered list travels to the main thread as the message object.
							message.what = GET_CATEGORY_SUCCESS;
							message.obj = categoryList;
							mHandler.sendMessage(message);
							runFlag = false;
						}
					} else {
						message.what = GET_CATEGORY_ERROR;
						mHandler.sendMessage(message);
						runFlag = false;
					}
				}
			}
		}
	}

	/**
	 * Marks the load as a pull-down refresh, so mHandler finishes the header animation when the
	 * result arrives.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		flag=true;
		initData();

	}

	/**
	 * No paging exists, so the footer pull always ends with the "no more" toast after a 50 ms
	 * delay.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mHandler.sendEmptyMessageDelayed(NO_MORE_CATEGORY, 50);
	}

	/**
	 * Created through the default constructor, so messages run on the Looper of the thread that
	 * constructs the fragment. All view updates for MyThread results happen here.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint({ "InlinedApi", "NewApi" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CATEGORY_ERROR:
				mTvTips.setHint("请求失败");
				v.setVisibility(View.VISIBLE);
				if (flag) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				break;
			case GET_CATEGORY_SUCCESS:
				// Replaces the category list wholesale; the list adapter and the tab strip both
				// read it.
				mCategorylist = (ArrayList<Category>) msg.obj;
				RequestImageUrlThread	 task1=new RequestImageUrlThread();
				// The carousel fetch runs on the parallel pool, so it does not wait behind other
				// AsyncTasks on the serial executor.
				task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Names are rebuilt in the same order as mCategorylist to keep the two lists
				// index-aligned for the adapter.
				mCategoryNames.clear();
				if (mCategorylist != null && mCategorylist.size() != 0) {
					for (Category category : mCategorylist) {
						mCategoryNames.add(category.getCategoryName());
					}
				}
				createView();
				
				// The adapter is created on the first successful load; later loads just notify it,
				// because it reads the outer lists directly.
				if (mLvAdapter == null) {
					mLvAdapter = new MyListViewAdapter();
					mListView.setAdapter(mLvAdapter);
				} else {
					mLvAdapter.notifyDataSetChanged();
				}
				// A new scroll listener replaces the old one on every successful load.
				mListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							break;

						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Syncs the tab strip with scrolling. Nothing changes while the header is
						// at the top or the last row is visible. Otherwise the first visible
						// position p highlights tab p - 1 without moving the list; for example
						// position 3 highlights tab 2.
						int lastItem = view.getLastVisiblePosition();
						mPosition = firstVisibleItem;
						if (firstVisibleItem == 0
								|| lastItem == totalItemCount - 1) {
							return;
						}
						setChosedView(mPosition, false);
					}
				});
				

				v.setVisibility(View.GONE);
				// Without a pull-down refresh, the footer completion receives the size of
				// mGoodList, the goods list of the row last bound.
				if (flag) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else {
					mPullToRefreshView.onFooterRefreshComplete(mGoodList
							.size());
				}
				
				break;
			case NETWORK_NOT_AVAILABLE:
				mTvTips.setHint("连接不到网络，请检查网络状态");
				v.setVisibility(View.VISIBLE);
				if (flag) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				break;
			// No header completion runs on the error or network branches unless a pull-down
			// refresh started the load.
			case HAVE_NO_DATA:
				mTvTips.setHint("暂时没有相关数据");
				v.setVisibility(View.VISIBLE);
				if (flag) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				break;
			case NO_MORE_CATEGORY:
				showCustomToast("没有更多分类");
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			}
		};
	};

	/**
	 * Binds one goods cell: name, price, struck-through second price, picture and two click
	 * targets. It also records in goodCanAddToCart whether the cart button may add the item.
	 */
	private class MyGridViewAdapter extends GoodsGridviewAapter {

		public MyGridViewAdapter(List<goodsBeans> mGoodList) {
			super(mGoodList);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.item_grid_mall_recommend, null);

				holder.btn_cart = (Button) convertView
						.findViewById(R.id.btn_cart);
				holder.tv_good_name = (TextView) convertView
						.findViewById(R.id.tv_good_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.iv_goodsPic = (ImageView) convertView
						.findViewById(R.id.iv_goodsPic);
				holder.tv_act_price = (TextView) convertView
						.findViewById(R.id.tv_act_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			// The price rules, in order: if the actual price is empty, the regular price is shown
			// and the item is addable; if both prices are empty, a no-price text is shown and the
			// item is not addable. If the actual price is present, the regular price is shown, the
			// item is addable, and the actual price is also shown struck through. For example
			// price "12" and actual "15" show "￥12" and a struck "￥15".
			if(mGoodList.size()!=0){
			final goodsBeans good = mGoodList.get(position);
			holder.tv_good_name.setHint(good.getGoodsName());
			String price;
			if(good.getGoodsActualPrice()==null ||"".equals(good.getGoodsActualPrice())){
				if(good.getGoodsPrice()!=null  && !"".equals(good.getGoodsPrice()))
				{	
					price="￥"+good.getGoodsPrice();
					holder.tv_price.setText(price);
					goodCanAddToCart.put(good.getGoodsId(), true);
				}
				else{
					holder.tv_price.setText("暂无售价");
					goodCanAddToCart.put(good.getGoodsId(), false);
				}
			}
			else{
				price="￥"+good.getGoodsPrice();;
				holder.tv_price.setText(price);
				goodCanAddToCart.put(good.getGoodsId(), true);
			}
			//商品原价
			
			if(!PublicFunction.isStringNullOrEmpty(good.getGoodsActualPrice())){
				price="￥"+good.getGoodsActualPrice();
				holder.tv_act_price.setText(price);
				holder.tv_act_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			}
			// An item with no standard model is never addable, whatever its price.
			if(PublicFunction.isStringNullOrEmpty(good.getStandardModel())){
				goodCanAddToCart.put(good.getGoodsId(), false);
			}
			
			String pic_url= "http://shop.example/qpi/"+good.getGoodsUrl();
			// When there is no picture path, the pending load is cancelled so a recycled cell
			// cannot later show another item's image.
			if(good.getGoodsUrl()!=null&&!"".equals(good.getGoodsUrl())){
 			displayImage(pic_url, holder.iv_goodsPic);
			} else {
				imageloader.cancelDisplayTask(holder.iv_goodsPic);
				holder.iv_goodsPic.setImageDrawable(null);
			}
			//点击商品项，跳转到商品详情
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,GoodsDetailActivity.class);
					intent.putExtra("extra_prefix", good.getGoodsId());
					// Request code 1 is shared with the login and cart screens; onActivityResult
					// handles all of them the same way.
					startActivityForResult(intent, 1);
				}
			});
			
			//点击商品购物车图标，加入购物车
			final ViewHolder holder1 = holder;
			holder.btn_cart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Boolean.TRUE.equals treats a missing entry as not addable.
					if (Boolean.TRUE.equals(goodCanAddToCart.get(good.getGoodsId()))) {
						addToCart(holder1.btn_cart, good);
					} else {
						showCustomToast("该商品不允许加入购物车");
					}
				}
			});
			}

			
			return convertView;
		}

		class ViewHolder {
			public Button btn_cart;
			TextView tv_good_name, tv_price,tv_act_price;
			ImageView iv_goodsPic;

		}
	}


	/**
	 * Stores the item in mGoods for JoinToCardThread. Users without a saved account go to login;
	 * others fetch the goods detail, which then opens the quantity and model menu.
	 */
	@SuppressLint("NewApi") protected void addToCart(Button mBtnAdd,
			goodsBeans good) {
			mGoods = good;
			String mUserAccount = PublicFunction.getPrefString(
					"userAccount", ""); // 账号为空时跳到登录界面
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				new LoadDetailGoodsTask(good.getGoodsId()).execute();
			}
	}
	private BottomGoodsMenu menuWindow;

	private Button mBtnAdd;
	/**
	 * Only the value 1 makes JoinToCardThread open the cart after adding; the field starts at -1.
	 */
	private int mOper = -1;
	private goodsBeans mGoods ;
	/**
	 * Cart item count, refreshed in initData and after the fly-in animation.
	 */
	private int count=0;
	/**
	 * Handles the two buttons of the bottom goods menu for the detailed Goods it was built with.
	 */
	private class MenuClickItem implements OnClickListener {
		private Goods goods;

		public MenuClickItem(Goods goods) {
			this.goods = goods;
		}
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_add_car:
				DebugLog.e("1:" + menuWindow.chooseGoodsNum);
				DebugLog.e("2:" + menuWindow.chooseModel);
				// Runs the cart write in the background; the thread reads mGoods and menuWindow,
				// so both must be current.
				new JoinToCardThread().execute();

				break;
			case R.id.btn_confirm_buy:
				HashMap<String, String> sellerPaymentType = new HashMap<String, String>();
				sellerPaymentType.put(goods.getSellerName(),
						goods.getPaymentType());

				Intent intent = new Intent(mContext,
						ConfirmOrderActivity.class);
				goods.setNumber(menuWindow.chooseGoodsNum);

				// Model and weight are parallel comma-separated lists. When their lengths match,
				// the weight is cut down to the entry of the chosen model; for example models
				// "S,M,L", weights "1,2,3" and choice "M" give weight "2". With no match, or
				// lengths that differ, the weight is left as it was.
				int length = goods.getModel().split(",").length;
				if (goods.getWeight().split(",").length == length) {
					for (int j = 0; j < length; j++) {
						if (goods.getModel().split(",")[j]
								.equals(menuWindow.chooseModel)) {
							goods.setWeight(goods.getWeight().split(",")[j]);
							break;
						}
					}
				}

				goods.setModel(menuWindow.chooseModel);
				// Copies the stock count into the store-remaining field as text before the goods
				// object is passed to the order screen.
				goods.setStoreRemainCount(goods.getRemainCount() + "");
				intent.putExtra("extra_prefix", goods);

				intent.putExtra("allAccount", goods.getSalePrice());
				intent.putExtra("allAmount", menuWindow.chooseGoodsNum);
				intent.putExtra("types", "detail");
				intent.putExtra(
						"paymentType",
						sellerPaymentType);
				startActivity(intent);

				break;
			default:
				break;
			}
		}
	}
	
	
	
	/*
	 * 将购物信息加入到购物车
	 */
	private class JoinToCardThread extends AsyncTask<Void, Void, Void>{
		/**
		 * Merges the chosen quantity into the local cart through the content provider, then posts
		 * the new total to the server. It runs on a background thread because SaveShopping_car
		 * does network I/O.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String model = "";
			
			// Stays -1 when no matching row exists; it shadows the outer count field.
			int count = -1;
			String projectId = PublicFunction.getPrefString(
					"default_project_id", "");
			// Items without a standard model are stored with an empty model, so all of them share
			// one cart row per goods id, type and project.
			if(!PublicFunction.isStringNullOrEmpty(mGoods.getStandardModel())){
				// The model chosen in the bottom menu (the first of the list when none was chosen).
				model = PublicFunction.isStringNullOrEmpty(menuWindow.chooseModel) ? mGoods.getStandardModel().split(",")[0] : menuWindow.chooseModel;
			}
			// 判断购物车中是否有该商品
			ContentValues values = new ContentValues();
			// A cart row is identified by goods id, module type, model and project, not by user.
			String selection = "goods_id = ? AND goods_type = ? AND standard_model = ? AND project_id = ?";
			String[] selectionArgs = new String[] {
					String.valueOf(mGoods.getGoodsId()),
					String.valueOf(mGoods.getModuleType()),
					model, projectId };
			
			Cursor cursor = getActivity().getContentResolver().query(
					OProvider.SHOPPING_CARD_URI, null, selection, selectionArgs, null);

			// An existing row has its count raised by the chosen quantity; for example 2 stored
			// plus 3 chosen gives 5.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(cursor.getColumnIndex("goods_count"));
				
				values.put("goods_count", menuWindow.chooseGoodsNum + count);
				getActivity().getContentResolver().update(OProvider.SHOPPING_CARD_URI,
						values, selection, selectionArgs);
			} else {
				String userid = PublicFunction.getPrefString(
						"userId", "");
				
				values.put("goods_id",
						mGoods.getGoodsId());
				values.put("goods_name",
						mGoods.getGoodsName());
				values.put("user_id", userid);
				
				String price = "";
				// The cart stores the actual price when present and falls back to the regular
				// price; it stores an empty string when both are missing.
				if (mGoods.getGoodsActualPrice() != null
						&& !"".equals(mGoods.getGoodsActualPrice())) {
					price = mGoods.getGoodsActualPrice();
				} else if (mGoods.getGoodsPrice() != null  && !"".equals(mGoods.getGoodsPrice())) {
					price = mGoods.getGoodsPrice();
				}
				values.put("goods_price", price);

				
				String picUrl = mGoods.getGoodsUrl();
				// Only the first of a comma-separated list of picture paths is kept.
				String[] urls = picUrl == null ? null : picUrl.split(",");
				values.put("goods_url", urls == null ? "" : urls.length > 0 ? urls[0] : "");
				values.put("goods_count",
						menuWindow.chooseGoodsNum);
				values.put("seller_id",
						mGoods.getSellerId());
				values.put("support_coupons",
						mGoods.getSupportCoupons());
				values.put("goods_type", mGoods.getModuleType());
				Log.i("显示", "sellerName:  " + mGoods.getSellerName());
				values.put("seller_name",
						mGoods.getSellerName());
				
				values.put("standard_model", model);
				values.put("sg_brand",mGoods.getSgBrand());
				values.put("delivery_type",mGoods.getDeliveryType());
				values.put("project_id", projectId);
				getActivity().getContentResolver().insert(OProvider.SHOPPING_CARD_URI, values);

			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
			// The server receives the new row total, such as "5" in the example above, or the
			// chosen quantity for a new row.
			if(count > 0)
				SaveShopping_car(mGoods.getGoodsId(), (menuWindow.chooseGoodsNum + count)+"", model);
			else
				SaveShopping_car(mGoods.getGoodsId(), menuWindow.chooseGoodsNum+"", model);

			return null;
		}
		
		
		/**
		 * Refreshes this page's badge and, when hosted by MallActivity, that activity's badge too.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			PublicFunction.getShoppingCartCount(mContext);
			setShopCarNumber();
			if(getActivity() instanceof MallActivity){
				((MallActivity)getActivity()).setShopCarNumber();
			}
			
			if(mOper == 1){
				Intent intent = new Intent(mContext, ShoppingCartActivity.class);
				startActivityForResult(intent, 1);
			}
		}
	}
	/**
	 * Fetches the full goods detail needed by the bottom menu. A failed request or parse gives
	 * null, and then no menu appears.
	 */
	private class LoadDetailGoodsTask extends
			AsyncTask<Void, Void, Goods> {
		private String mGoodsId;
		
		
		public LoadDetailGoodsTask(String goodsId) {
			mGoodsId = goodsId;
		}

		@Override
		protected Goods doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String mProjectId = PublicFunction.getPrefString(
					"default_project_id", "");
			String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsDetail?goodsId="
					+ mGoodsId + "&projectId=" + mProjectId;
			Log.i("load goods detail url:" + url);
			Goods goodsDetail = null;
			try {
				InputStream response = tool.getUrlDataOfGet(url, false);
				goodsDetail = tool.getGoodsDetail(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return goodsDetail;
		}

		@Override
		protected void onPostExecute(Goods result) {
			super.onPostExecute(result);
			if (result != null) {
				// 显示菜单
				menuWindow = new BottomGoodsMenu(getActivity(),
						new MenuClickItem(result), result, 0);
				menuWindow.show();
			}
		}
	}
	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout(){
		ViewGroup rootView  = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		
		return animLayout;
	}
	
	/**
	 * Places the view at the given window coordinates through its margins. vg is not used.
	 */
	private View addViewToAnimLayout(final ViewGroup vg,final View view,int [] location){
		
		int x = location[0] ;
		int y = location[1] ;
		//设置商品起点位置
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin =  y;
		view.setLayoutParams(lp);
		return view ;
	}
	/**
	 * 设置动画
	 */
	private ViewGroup mAnimMaskLayout;//动画层
	/**
	 * Flies v from start_location to the cart icon imageMid. Each call adds a new layer to the
	 * decor view.
	 */
	private void setAnim(final View v,int [] start_location){ 
		mAnimMaskLayout = null;
		mAnimMaskLayout = createAnimLayout();
		mAnimMaskLayout.addView(v);//object 动画显示的内容
		final View view = addViewToAnimLayout(mAnimMaskLayout, v, start_location);
	
		 	
		
		int[] end_location=new int[2];
		imageMid.getLocationInWindow(end_location);
		
		// The deltas are relative to the start; for example start (100, 800) and icon (600, 40)
		// give endX 500 and endY -760.
		int endX=end_location[0]-start_location[0];
		int endY=end_location[1]-start_location[1];
		
		
		TranslateAnimation translateAnimationX=new TranslateAnimation(0, endX, 0, 0);//参数X轴开始点到X轴的结束点
		translateAnimationX.setInterpolator(new LinearInterpolator());		//setInterpolator设置插值器
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);//设置锚定任何转换在动画结束时应用。
		// X moves at constant speed while Y accelerates, so the combined path curves toward the
		// icon.
		TranslateAnimation translateAnimationY=new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		
		
		// false means each child keeps its own interpolator; the 500 ms duration set on the group
		// applies to both moves.
		AnimationSet set=new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		 
		set.setDuration(500);
		
		view.startAnimation(set);
	
		
		set.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);//开始动画
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onAnimationEnd(Animation animation) {
				// After the flight the view is hidden and the badge recounted; counts of 10 or
				// more leave the text empty.
				v.setVisibility(View.GONE);//隐藏不显示
					num.setVisibility(View.VISIBLE);
					count = PublicFunction.getShoppingCartCount(mContext);
					
					num.setText(count >= 10 ? "" : count + "");
				
			}
		});

	}
	
	/**
	 * Loads the carousel slides for the current project. It runs in parallel with the category
	 * display.
	 */
	private class RequestImageUrlThread extends
			AsyncTask<Void, Void, List<HomeimageBean>> {

		@Override
		protected List<HomeimageBean> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String projectId = PublicFunction.getPrefString(
					"default_project_id", "");
			String url = "http://shop.example/qpi/rest/goodsSlideInfo/getSlideInfoListByType?projectId=" + projectId
					+ "&applyType=10";
			Log.i("load buying goods url:" + url);
			List<HomeimageBean> homePageUrlList = null;
			try {
				InputStream response = tool.getUrlDataOfGet(url, false);
				homePageUrlList = tool.getHomePageUrlList(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return homePageUrlList;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(List<HomeimageBean> result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (result != null && result.size() > 0) {
				// Filtering works on a copy, so removing entries does not disturb the index loop
				// over result. Slides with an empty picture path are dropped.
				List<HomeimageBean> temp = new ArrayList<HomeimageBean>();
				temp.addAll(result);
				for (int i = 0; i < result.size(); i++) {
					if (PublicFunction.isStringNullOrEmpty(result.get(i)
							.getPicPath())) {
						temp.remove(result.get(i));
					}

				}
				mImages.clear();
				mImages.addAll(temp);
				// The carousel adapter is created on the first load, and anew for a refreshed list,
				// since its bitmap cache is sized to the list. The side buffer is set to the real
				// image count, and the placeholder background is cleared.
				if (mImageAdapter == null && mImages.size() > 0) {
					mImageAdapter = new CarouselAdapter(mContext, mImages);
		
					viewFlow.setAdapter(mImageAdapter);
					viewFlow.setmSideBuffer(mImages.size()); // 实际图片张数
					framelayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
					indic.setVisibility(View.VISIBLE);
				} else if (mImageAdapter != null && mImages.size() > 0) {
					mImageAdapter = new CarouselAdapter(mContext, mImages);
					viewFlow.setAdapter(mImageAdapter);
					viewFlow.setmSideBuffer(mImages.size());
				}
			}
		}

	}
	/**
	 * Set by MyListViewAdapter to the goods of the row it bound last.
	 */
	private List<goodsBeans> mGoodList=new ArrayList<goodsBeans>();
	/**
	 * Keyed by goods id; filled as grid cells bind and cleared by initData. The last bind of an id
	 * decides the value.
	 */
	private Map<String, Boolean> goodCanAddToCart = new HashMap<String, Boolean>();
	
	private MyObserver mObverser;
	
	/**
	 * Posts the cart quantity to the server, sending the number as text. It does nothing when the
	 * user id or the project id is empty, and the server result is only logged.
	 */
	private void SaveShopping_car(String goodsId, String goodsNum,
			String goodsModel) {

		String userId = PublicFunction.getPrefString(
				"userId", "");
		String projectId = PublicFunction.getPrefString(
				"default_project_id", "");
		String error = "";
		// The user id is checked first, so a missing user id ends the call even if the project id
		// is also empty.
		if (PublicFunction.isStringNullOrEmpty(userId))
			error += ";userId is null";
		else if (PublicFunction.isStringNullOrEmpty(projectId))
			error += ";projectId is null";

		if (error.length() > 0)
			return;
		String url = "http://shop.example/qpi/rest/goodsModuleInfo/saveShoppingCartOrder";
		Map<String, String> value = new HashMap<String, String>();
		value.put("userId", userId);
		value.put("projectId", projectId);
		value.put("goodsId", goodsId);
		value.put("goodsNum", goodsNum);
		value.put("goodsModel", goodsModel);
		ParseTool tool = new ParseTool();
		try {
			InputStream in = tool.getUrlDataOfPost(url, value, -1);
			int r = tool.getResult(in);
			Log.i(url + "?userId=" + value.get("userId") + "&projectId="
					+ value.get("projectId")
					+ "&goodsId=" + value.get("goodsId")
					+ "&goodsNum=" + value.get("goodsNum")
					+ "&goodsModel=" + value.get("goodsModel"));
			Log.i("result=" + r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}



	/**
	 * Any screen started with a result (login, goods detail, cart) that returns RESULT_OK also
	 * closes the host activity, passing RESULT_OK on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("goodsRecommond onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
	
	// 图片加载
	private ImageLoader imageloader;
	private DisplayImageOptions mOptions;
	/**
	 * Loads through the shared loader with the rounded options from init; the listener only logs
	 * each stage.
	 */
	public void displayImage(String url,ImageView full_image) {
		imageloader.displayImage(url, full_image, mOptions,
				new ImageLoadingListener() {

					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.i("onLoadingStarted imageUri:" + imageUri);
					}

					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Log.i("onLoadingFailed imageUri:" + imageUri);

					}

					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:" + imageUri);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Log.i("onLoadingCancelled imageUri:" + imageUri);
					}
				});
		
	}
	
	/**
	 * Sums goods_count over the local cart rows, off the main thread. Rows are filtered by user
	 * and project only when a user id is saved; otherwise every row is counted.
	 */
	public void setShopCarNumber(){
		
		new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {

				int count = 0;
				ContentResolver resolver = mContext.getContentResolver();
				SharedPreferences sp = mContext.getSharedPreferences(
						"owner",
						Context.MODE_PRIVATE);
				String uid = sp.getString("userId", "");
				String pid = sp.getString("default_project_id", "");
				String where = null;
				String[] whereArgs = null;
				if(!PublicFunction.isStringNullOrEmpty(uid)){
					where = "user_id = ? AND project_id = ?";
					whereArgs = new String[] { uid, pid };
				}
				Cursor cursor = resolver.query(
						OProvider.SHOPPING_CARD_URI, null, where, whereArgs, null);
				if(cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();
					boolean flag = true;
					while(flag){
						// Counts are read as text and parsed, so each stored value has to be
						// numeric.
						int num = Integer.valueOf(cursor.getString(cursor.getColumnIndex("goods_count")));
						count += num;
						flag = cursor.moveToNext();
					}
				}
				cursor.close();
				return count;
			};

			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The badge shows the exact sum up to 9 and "10+" from 10 on; for example rows of
				// 3 and 8 show "10+". A zero sum hides the badge.
				if (result > 0) {
					num.setVisibility(View.VISIBLE);
					num.setText(result >= 10 ? "10+" : result + "");
				} else {
					num.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
	
	/**
	 * Recounts the badge whenever the observed content changes.
	 */
	private class MyObserver extends ContentObserver {

		public MyObserver(Handler h) {
			super(h);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			setShopCarNumber();
		}
	}
	
	/**
	 * Closes the host activity on any broadcast it receives.
	 */
	private class FinishBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getActivity().finish();
		}
	}
	
	private FinishBroadcastReceiver receiver;
	/**
	 * Project id read in init and used by MyThread's request URL.
	 */
	private String projectId = "";
	private MyGridViewAdapter mGvAdapter;
	private ContentResolver resolver;
	
	private ImageView mBuyImg=null;
	/**
	 * The filtered slides; CarouselAdapter is built over this list.
	 */
	private List<HomeimageBean> mImages = new ArrayList<HomeimageBean>();
}
