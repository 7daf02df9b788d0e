/*
 * Shows a goods home screen for the current project: a top carousel of slide images, a horizontal
 * strip of category chips, and a list where each row holds one category's recommended goods in a
 * grid. On create, a background runnable fetches the categories and posts the result to mHandler,
 * which builds the chips, binds the list and then starts a second task for the carousel images.
 * Chips and list scroll are kept in step: tapping a chip scrolls the list, and scrolling the list
 * highlights the chip for the top row. Adding a goods item writes to the cart content provider
 * and, when a user id and project id are stored, posts the new count to the server while an image
 * flies toward the cart icon. The cart badge is refreshed on resume, after each add, and whenever
 * the cart provider reports a change.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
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

import com.talvifen.android.widget.CircleFlowIndicator;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.model.Category;
import com.talvifen.model.HomeimageBean;
import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.CarouselAdapter;
import com.talvifen.owner.ui.adapter.GoodsGridviewAapter;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshView;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles clicks for the search bar and the category chips, and both the pull-down and pull-up
 * callbacks of the refresh view.
 */
public class GoodsRecommendActivity extends BaseActivity implements OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

    /**
     * Names of the shown categories, in the same order as mCategorylist; its size is the list
     * adapter's row count.
     */
    private List<String> mCategoryNames = new ArrayList<String>();
    private ListView mListView;
    private TextView mTvTitle;
    private LinearLayout mLlSearch;
    private HorizontalScrollView mHscv;
    private EditText mEtSearch;
    private LinearLayout mLlCategorys;
    /**
     * Category chip views in display order, so a chip's index equals its category's row index.
     */
    private List<View> mViewLists = new ArrayList<View>();
    private MyListViewAdapter mLvAdapter;
    private int count=0;
    private MyGridViewAdapter mGvAdapter;
    /**
     * Goods list of the most recently bound list row; MyListViewAdapter reassigns it each time it
     * binds a row.
     */
    private List<goodsBeans> mGoodList = new ArrayList<goodsBeans>();
    /**
     * Maps a goods id to whether its cart button may add it. Grid binding fills it, and each
     * reload clears it.
     */
    private Map<String,Boolean> goodCanAddToCart = new HashMap<String, Boolean>();

    public static final int GET_CATEGORY_SUCCESS = 0x01;//加载返回数据成功
    public static final int GET_CATEGORY_ERROR = 0x00;//加载返回数据失败
    public static final int NETWORK_NOT_AVAILABLE = 0x03;//网络未打开
    public static final int HAVE_NO_DATA = 0x04;//没有相关的数据
    public static final int NO_MORE_CATEGORY = 0x05;//没有更多的分类
    private String projectId = "";//当前小区projectId
    private TextView mTvTips;//提示信息
    /**
     * Tip overlay, shown while loading and when a request fails or returns nothing, and hidden
     * once categories are shown.
     */
    private View view;
    private MyThread mThread;
    private ArrayList<Category> mCategorylist;
    private PullToRefreshView mPullToRefreshView;//刷新用
    private ImageView mBuyImg = null;
    private ImageView imageMid;
    /**
     * Read after a cart insert finishes: 1 opens the cart screen and any other value stays here;
     * addToCart sets 0.
     */
    private int mOper = -1;
    /**
     * Goods item and button of the latest add-to-cart tap, set by addToCart and read by
     * JoinToCardThread.
     */
    private goodsBeans mGoods;
    private Button mBtnAdd;
    private ImageLoader imageloader;
    private TextView num;//购物车的数量
    private FrameLayout framelayout;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    private CarouselAdapter mImageAdapter;
    private DisplayImageOptions mOptions;
    private FinishBroadcastReceiver receiver;
    private boolean flag;//是否为下拉刷新
    private ViewGroup mAnimMaskLayout;
    private MyObserver mObverser;
    private ContentResolver resolver;
    /**
     * mPosition is the first visible list position from the last scroll; mTempPosition is the
     * index of the highlighted chip.
     */
    private int mPosition;
    private int mTempPosition;
    /**
     * Screen size from PublicFunction; its first entry sizes the chip icons.
     */
    private int[] sizes;
    private List<HomeimageBean> mImages = new ArrayList<HomeimageBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_goods);
               
        // The project id is read once here for the category request; the cart and carousel tasks
        // read it again from preferences.
        projectId = PublicFunction.getPrefString("default_project_id", "");
        imageloader = ImageLoader.getInstance();
        imageloader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        
        sizes = PublicFunction.getScreenSize(this);
        
        // Options shared by every displayImage call: no placeholder images, memory and disk
        // caching, exact scaling, and corners rounded by 20 px.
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
        

        // initView must run first, because initData shows the tip view and the handler later uses
        // the list, the refresh view and the carousel that initView finds.
        initView();
        initData();
        initReceiver();
    }

    /**
     * Registers two listeners that onDestroy removes. A broadcast receiver closes this screen on
     * the "pay_successed" action, and an observer on the cart URI and its descendants keeps the
     * badge current.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay_successed");
        receiver = new FinishBroadcastReceiver();
        registerReceiver(receiver, filter);
        resolver = getContentResolver();
        // The Handler is created on the main thread here, so onChange runs there and may touch the
        // badge view.
        mObverser = new MyObserver(new Handler());
        resolver.registerContentObserver(OProvider.SHOPPING_CARD_URI, true, mObverser);
    }
    
    /**
     * 当Activity不可见的时候停止切换
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	if (viewFlow != null) {
    	// 停止自动播放
    		viewFlow.stopAutoFlowTimer();
    	}
    }

    /**
     * 当Activity重新恢复的时候开始切换
     */
    @SuppressLint("NewApi")
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	// The badge text is left blank at 10 or more items; for example, a count of 3 shows "3"
    	// and a count of 12 shows nothing.
    	count = PublicFunction.getShoppingCartCount(this);
    	if (count >= 10) {
    		num.setText("");
    	} else {
    		num.setText(String.valueOf(count));
    	}
    	if (viewFlow != null) {
			// 开始自动播放
			viewFlow.startAutoFlowTimer();
		}
    }
    
    @Override
    protected void onDestroy() {
    	// Removes both listeners added in initReceiver.
    	super.onDestroy();
    	// 销毁广播接收者
    	unregisterReceiver(receiver);
    	receiver = null;
    	if (mObverser != null) {
    		resolver.unregisterContentObserver(mObverser);
    		mObverser = null;
    	}
    }

    /**
     * Starts a category load, for the first load and for pull-down refresh. The same MyThread
     * instance is reused and run on the long-task pool, so the result always arrives through
     * mHandler.
     */
    private void initData() {
    	count = PublicFunction.getShoppingCartCount(this);
    	// Cleared here because grid binding refills it for the goods of the new response.
    	goodCanAddToCart.clear();
        view.setVisibility(View.VISIBLE);
        // Chip and scroll positions restart from the top for the new data.
        mPosition = 0;
        mTempPosition = 0;
        if (mThread == null) {
			mThread = new MyThread();
		}
        ThreadManager.getLongPool().execute(mThread);
    }

    /**
     * Rebuilds the category chips from mCategorylist, so it must run after the handler has stored
     * a list.
     */
    private void createView(){
        mViewLists.clear();
        mLlCategorys.removeAllViews();
        for (Category cate : mCategorylist) {
            LinearLayout view = (LinearLayout) View.inflate(this, R.layout.item_category, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            final TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(cate.getCategoryName());
            ImageView iv = (ImageView) view.findViewById(R.id.btn);
            // The icon is square at one sixth of sizes[0]; for example, 1080 gives a 180 px icon.
            iv.getLayoutParams().height = sizes[0]/6;
            iv.getLayoutParams().width = sizes[0]/6;
            if (!PublicFunction.isStringNullOrEmpty(cate.getCategoryPicUrl())) {
            	String url = "http://shop.example/qpi/" + cate.getCategoryPicUrl();
				displayImage(url,iv);
			} else {
				iv.setBackgroundResource(R.drawable.home_nor);
			}
            // Measuring with unspecified specs gives the text's natural height before layout,
            // which the chip height below needs.
            tv.measure(0, 0);
            // The chip is the icon height plus the text height plus 5 dp tall, and the icon width
            // plus 14 dp wide. For example, a 180 px icon and 40 px of text at density 3 give 235
            // by 222 px.
            params.height = iv.getLayoutParams().height+ tv.getMeasuredHeight() + PublicFunction.dip2px(this, 5);
            params.width = iv.getLayoutParams().width + PublicFunction.dip2px(this, 14);
            view.setLayoutParams(params);

            mViewLists.add(view);
            // All chips share this activity's onClick, which finds the tapped chip by identity in
            // mViewLists.
            view.setOnClickListener(this);
            mLlCategorys.addView(view);
        }
        //给第一个分类设置选中样式
        setChosedView(1, true);
    }
    
    /**
     * Highlights the chip for the 1-based number i and, when flag is true, scrolls the list to its
     * row. The header view holds list position 0, so chip index x maps to list position x + 1.
     * Tapping the third chip passes 3, which gives mTempPosition 2 and selects list position 3.
     * The strip scrolls by chip width times index, which puts the chosen chip at the left edge
     * when all chips share a width.
     */
    private void setChosedView(int i, boolean flag) {
    	mTempPosition = i - 1;
    	if (mTempPosition <= mViewLists.size()) {
    		if (flag) {
    			mListView.setSelection(mTempPosition + 1);
    		}
            // Every chip is restyled on each call, so at most one stays highlighted.
            for (int x = 0; x < mViewLists.size(); x++) {
                if (x == mTempPosition) {
                    setItemSelected(mViewLists.get(x), true);
                    mHscv.scrollTo(mViewLists.get(x).getWidth() * x, 0);
                } else {
                    setItemSelected(mViewLists.get(x), false);
                }
            }
        }		
	}
    
    /**
     * 设置选中样式
     * @param view 被点中的分类
     * @param b true:选中 false:取消选中
     */
    private void setItemSelected(View view, boolean b) {
        if (b) {
            TextView tv = (TextView)view.findViewById(R.id.tv);
            tv.setTextColor(getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.home_recommend_bg);
        } else {
        	TextView tv = (TextView)view.findViewById(R.id.tv);
            tv.setTextColor(getResources().getColor(R.color.light_gray));
            view.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Finds the title bar, the search bar, the chip strip and the list. The carousel is added as
     * the list's header view, which is why list positions run one ahead of category rows.
     */
    private void initView(){
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.goods_recommend));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.midLayout).setVisibility(View.VISIBLE);
        imageMid = (ImageView) findViewById(R.id.imageMid);
        imageMid.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
        
        num = (TextView) findViewById(R.id.num);
        
        ImageView imageRight = (ImageView) findViewById(R.id.imageRight);
        imageRight.setVisibility(View.VISIBLE);
        imageRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space);
        mLlSearch = (LinearLayout) findViewById(R.id.ll_search);
        mEtSearch = (EditText) findViewById(R.id.etSearch);
        mEtSearch.setOnClickListener(this);
        mLlSearch.setOnClickListener(this);
        view = findViewById(R.id.view);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mHscv = (HorizontalScrollView) findViewById(R.id.hscv);
        mHscv.setHorizontalScrollBarEnabled(false);
        mHscv.setVerticalScrollBarEnabled(false);
        mLlCategorys = (LinearLayout) findViewById(R.id.ll_category_first);
        mListView = (ListView) findViewById(R.id.lv_category_recommends);
        final FrameLayout  mHeaderView = (FrameLayout) View.inflate(this, R.layout.header_item, null);
        framelayout = (FrameLayout) mHeaderView.findViewById(R.id.framelayout);
        framelayout.setBackgroundResource(R.drawable.goods_recommode_default);
        viewFlow = (ViewFlow) mHeaderView.findViewById(R.id.viewflow);
        indic = (CircleFlowIndicator) mHeaderView.findViewById(R.id.viewflowindic);
        // The indicator stays hidden and the frame keeps its default background until
        // RequestImageUrlThread has images to show.
        indic.setVisibility(View.GONE);
        viewFlow.setFlowIndicator(indic);     
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(3000); // 设置初始位置
        // 启动自动播放
        viewFlow.startAutoFlowTimer(); 
       mListView.addHeaderView(mHeaderView);
       
       mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pScrollView);
       // Pull-up is enabled only so that onFooterRefresh can report that there are no more
       // categories.
       mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
       mPullToRefreshView.setOnHeaderRefreshListener(this);
       mPullToRefreshView.setOnFooterRefreshListener(this);
    }
    
    @Override
    public void onLeftClicked(View v) {
		finish();
	}
    
    /**
     * Opens CategoryActivity, passing "1" under the extra named after this screen.
     */
    public void onRightClicked(View v) {
    	Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("GoodsRecommendsActivity", "1");
        startActivity(intent);
	}
    
    /**
     * A RESULT_OK from this or any other screen started for a result closes this one in
     * onActivityResult.
     */
    public void onMidClicked(View v) {
    	Intent intent = new Intent(this,
				ShoppingCartActivity.class);
		startActivityForResult(intent, 1);
	}
    
    @Override
    public void onClick(View v) {
        // The search bar and its text field both open SearchActivity with module type "7" and
        // empty category extras; the field hides the soft keyboard first.
        switch (v.getId()) {
            case R.id.ll_search:
            	Intent intent = new Intent(this, SearchActivity.class);
            	intent.putExtra("moduleType", "7");
            	intent.putExtra("category_id", "");
            	intent.putExtra("category_flag", "");
            	startActivity(intent);
                break;
            case R.id.etSearch:
            	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            	Intent intent1 = new Intent(this, SearchActivity.class);
            	intent1.putExtra("moduleType", "7");
            	intent1.putExtra("category_id", "");
            	intent1.putExtra("category_flag", "");
            	startActivity(intent1);
                break;
        }
        // Chips are not matched by id. The tapped view is looked up in mViewLists, and its index
        // plus one is the 1-based number setChosedView expects.
        for (View view : mViewLists) {
            if (v == view) {
                setChosedView(mViewLists.indexOf(view) + 1, true);
            }

        }
    }
        
    //下拉刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Marks this load as a pull-down, so the handler completes the header rather than the
        // footer.
        flag = true;
        initData();
    }
    //上滑加载
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // No further categories are ever loaded; after 50 ms the handler shows a toast and closes
        // the footer.
        mHandler.sendEmptyMessageDelayed(NO_MORE_CATEGORY, 50);
    }	

    /**
     * 添加商品到购物车中
     */
    @SuppressLint("NewApi")
	protected void addToCart(Button mBtnAdd, goodsBeans good) {
        
    	// Stores the tapped button and goods for JoinToCardThread, which reads them on a pool
    	// thread, and disables the button against repeat taps.
    	this.mBtnAdd = mBtnAdd;
        this.mGoods = good;
        mBtnAdd.setEnabled(false);
        // A value of 0 keeps this screen open once the insert finishes.
        mOper = 0;
        new JoinToCardThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // After 2 s the list is bound again, which brings back the cart buttons; the chips, the
        // carousel and the scroll position stay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLvAdapter.notifyDataSetChanged();
            }
        }, 2000);
        // The flight starts at the button's horizontal centre and top edge in window coordinates;
        // a 120 px button at (300, 800) starts at (360, 800).
        int[] start_location = new int[2];
        mBtnAdd.getLocationInWindow(start_location);
        start_location[0] = start_location[0] + mBtnAdd.getWidth()/2;
        mBuyImg = new ImageView(this);
        mBuyImg.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_enlargeroadmap_progressbar);
        setAnim(mBuyImg, start_location);
    }
    
    /**
     * Runs on the main thread and turns results from MyThread and the footer callback into UI
     * updates.
     */
    private final Handler mHandler = new Handler(){

        @SuppressLint({ "InlinedApi", "NewApi" })
		@Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GET_CATEGORY_SUCCESS:
                	// A null result keeps the previous list, so the old categories are redrawn.
                	if (msg.obj != null) {
                		mCategorylist = (ArrayList<Category>) msg.obj;
                	}
                	//请求广告图的地址
                    RequestImageUrlThread task1 = new RequestImageUrlThread();
                    task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    
                    
                	// Names are added in list order, and MyThread has already dropped empty names,
                	// so name i and category i stay paired for the list adapter.
                	mCategoryNames.clear();
                    if (mCategorylist != null && mCategorylist.size() != 0) {
                        for (Category category : mCategorylist) {
                            if (!"".equals(category.getCategoryName())) {
                                mCategoryNames.add(category.getCategoryName());
                            }
                        }
                    }
                    
                    createView();
                    // The adapter is created once; later loads only notify it, which rebinds every
                    // row and so gives each grid a new adapter.
                    if (mLvAdapter == null) {
                        mLvAdapter = new MyListViewAdapter();
                        mListView.setAdapter(mLvAdapter);
                    } else {
                        mLvAdapter.notifyDataSetChanged();
                    }
                    // Each load sets a new listener, replacing the previous one.
                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            switch (scrollState) {
                                case SCROLL_STATE_FLING:
                                    break;
                                case SCROLL_STATE_IDLE:
                                    break;
                                case SCROLL_STATE_TOUCH_SCROLL:
                                    break;
                            }
                        }

                        // Keeps the chip strip in step with manual scrolling: the top visible
                        // position, less one for the header, is the highlighted chip. With
                        // position 4 at the top, setChosedView(4, false) highlights chip index 3.
                        // Nothing changes while the header is at the top or the last row is
                        // visible.
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        	int lastItemIndex = view.getLastVisiblePosition();
                        	mPosition = firstVisibleItem;
                        	if (firstVisibleItem == 0 || lastItemIndex == totalItemCount-1) {
                            	return;
                        	}
                            setChosedView(mPosition, false);
                        }
                    });
                    view.setVisibility(View.GONE);
                    // A pull-down refresh completes the header; otherwise the footer is completed.
                    if (flag) {
                    	mPullToRefreshView.onHeaderRefreshComplete();
                    } else {
                    	mPullToRefreshView.onFooterRefreshComplete(mGoodList.size());
                    }
                    break;
                // Failure and empty results only show a hint in the tip view; the list keeps
                // whatever it already showed.
                case GET_CATEGORY_ERROR:
                	mTvTips.setHint("请求失败");
                	view.setVisibility(View.VISIBLE);
                    break;
                case HAVE_NO_DATA:
                	mTvTips.setHint("暂时没有相关数据");
                	view.setVisibility(View.VISIBLE);
                	mPullToRefreshView.onFooterRefreshComplete();
                	break;
                case NETWORK_NOT_AVAILABLE:
                	mTvTips.setHint("连接不到网络，请检查网络状态");
                	view.setVisibility(View.VISIBLE);
                    break;
                case NO_MORE_CATEGORY:
                	showCustomToast("没有更多分类");
                	mPullToRefreshView.onFooterRefreshComplete();
					break;

            }
        }

    };

    /**
     * 对GridView的适配器进行重新定义
     */
    private class MyGridViewAdapter extends GoodsGridviewAapter { 	
    	 
    	public MyGridViewAdapter(List<goodsBeans> mGoodList) {
    		super(mGoodList);
		}

		/**
		 * Binds one goods cell: name, price, image, a tap that opens the detail screen, and a cart
		 * button gated by goodCanAddToCart.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder ;
            // Cells are recycled through the ViewHolder tag, so every field below is set again on
            // each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(GoodsRecommendActivity.this, R.layout.item_good_recommend, null);
                holder.btn_cart = (Button) convertView.findViewById(R.id.btn_cart);
                holder.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.iv_goodsPic = (ImageView)convertView.findViewById(R.id.iv_goodsPic) ;
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }

            // An empty list returns the blank inflated cell.
            if (mGoodList.size() == 0) {
				return convertView;
			}
            
            final goodsBeans good = mGoodList.get(position);
            holder.tv_good_name.setHint(good.getGoodsName());
            
            // The actual price takes priority, then the list price; with neither, "暂无售价" is shown
            // and the item cannot be added. For example, an empty actual price with price "9.9"
            // shows "￥9.9" and allows adding.
            if (good.getGoodsActualPrice() == null || "".equals(good.getGoodsActualPrice())) {
            	if (good.getGoodsPrice() != null && !"".equals(good.getGoodsPrice())) {
            		holder.tv_price.setText("￥" + good.getGoodsPrice());
                	goodCanAddToCart.put(good.getGoodsId(), true);
				} else {
					holder.tv_price.setText("暂无售价");
					goodCanAddToCart.put(good.getGoodsId(), false);
				}
			} else {
				holder.tv_price.setText("￥" + good.getGoodsActualPrice());
				goodCanAddToCart.put(good.getGoodsId(), true);
			}
            // An empty standard model blocks adding even when a price exists.
            if (PublicFunction.isStringNullOrEmpty(good.getStandardModel())) {
            	goodCanAddToCart.put(good.getGoodsId(), false);
			}

            // The image is requested only when the goods path is not empty.
            String goodsUrl = "http://shop.example/qpi/" + good.getGoodsUrl();
			if (good.getGoodsUrl()!=null && !"".equals(good.getGoodsUrl())) {
				displayImage(goodsUrl, holder.iv_goodsPic);
			}
			
			// Tapping the cell opens GoodsDetailActivity for a result, with the goods id under
			// "extra_prefix".
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodsRecommendActivity.this,
							GoodsDetailActivity.class);
					intent.putExtra("extra_prefix", good.getGoodsId());
					startActivityForResult(intent, 1);
				

				}
			});
            
            // Each bind sets a new listener that holds this row's goods, so a recycled button acts
            // on the goods it now shows.
            holder.btn_cart.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	// The map was filled for this goods id when this row was bound above; a
                	// missing entry counts as not allowed.
                	if (Boolean.TRUE.equals(goodCanAddToCart.get(good.getGoodsId()))) {
                		addToCart(holder.btn_cart, good);
					}else {
						showCustomToast("该商品不允许加入购物车");	
					}
                }
            });

            return convertView;
        }

        class ViewHolder {
            Button btn_cart;
            TextView tv_good_name, tv_price;
            ImageView iv_goodsPic;
        }
    }

    /**
     * 对ListView的适配器重写
     */
    private class MyListViewAdapter extends BaseAdapter {

        /**
         * One row per category name.
         */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(GoodsRecommendActivity.this, R.layout.item_category_recommends, null);
                holder.tvFirstCategory = (TextView) convertView.findViewById(R.id.tv_first_category);
                holder.gvRecommendgoods1 = (MyGridView) convertView.findViewById(R.id.gv_recommendgoods_1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

           

            // Row text is "F" plus the 1-based row number and the name; row 0 for a category named
            // Fruit reads "F1 Fruit".
            final String categoryName = mCategoryNames.get(position);
            if(mCategorylist.size() > 0 ){
            	final Category category = (Category) mCategorylist.get(position);
            	holder.tvFirstCategory.setText("F" + (position + 1) + " " + categoryName);
            	// Each bind points mGoodList at this category's recommended goods and gives the
            	// row's grid a new adapter.
            	mGoodList = category.getCategoryRecList();
            
            	mGvAdapter = new MyGridViewAdapter(mGoodList);
            	holder.gvRecommendgoods1.setAdapter(mGvAdapter);
            	// The row title opens HuiminActivity for this category with its flag increased by
            	// one, so a flag of "0" (the only kind MyThread keeps) is sent as "1".
            	holder.tvFirstCategory.setOnClickListener(new OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			Intent intent = new Intent(GoodsRecommendActivity.this,HuiminActivity.class);
            			intent.putExtra("category_id", category.getCategoryId());
            			int flag =Integer.valueOf(category.getCategoryFlag());
            			intent.putExtra("category_flag", String.valueOf(flag+1));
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
        }

    }

    /**
     * 请求服务器，获得当前小区下的所有商品的分类
     */
    private class MyThread implements Runnable {
        @Override
        public void run() {
            Message message;
            boolean flag = true;
            while (flag) {
            	ArrayList<Category> list = new ArrayList<Category>();
        		// A new list is built for each request and handed to the handler, so the handler
        		// only sees categories from this response.
        		ArrayList<Category> shown = new ArrayList<Category>();
                message = Message.obtain();
                ParseTool tool = new ParseTool();

                // Uses the project id stored in the field during onCreate.
                String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsByCategoryRec" + "?projectId=" + projectId + "&recType=" + 4;
                Log.i("load category url:" + url);

                // Without a network, no request is made; the handler shows a hint and the loop
                // exits.
                boolean b = PublicFunction.isNetworkAvailable(getBaseContext());
                if (!b) {
                    message.what = NETWORK_NOT_AVAILABLE;
                    mHandler.sendMessage(message);
                    break;
                } 
                
                // Checked exceptions are only printed. The list then stays empty, and the finally
                // block reports GET_CATEGORY_ERROR, the same as for an empty or null parse result.
                try {
                	InputStream  is = tool.getUrlDataOfGet(url, false);
                	list = tool.getCategorysRec(is);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					 if (list != null && list.size() > 0) {
	                		for (Category i : list) {
	                			// Only categories whose flag is "0" and whose name is not empty
	                			// are shown. A response with none of them is reported as having
	                			// no data.
	                			if ("0".equals(i.getCategoryFlag()) && !"".equals(i.getCategoryName())) {
	                				shown.add(i);
	                			}
							}
	                		if (shown == null) {
	                    		message.what = HAVE_NO_DATA;
	                            mHandler.sendMessage(message);
	                            flag = false;
							} else if (shown.size() == 0) {
								message.what = HAVE_NO_DATA;
			                    mHandler.sendMessage(message);
			                    flag = false;
							} else if (shown.size() > 0) {
								message.what = GET_CATEGORY_SUCCESS;
								message.obj = shown;
		                        mHandler.sendMessage(message);
		                        flag = false;
							}
						} else {
							message.what = GET_CATEGORY_ERROR;
	                        mHandler.sendMessage(message);
	                        flag = false;
						}
				}
                
            }
        }
    }

    /**
     * 对添加商品到购物车线程进行重写
     *
     */
    private class JoinToCardThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
                String model = "";
                Cursor cursor = null;
                int inCardNum = -1;
                String projectId = PublicFunction.getPrefString("default_project_id", "");
                
                // The cart stores only the first comma-separated standard model: "red,blue" is
                // stored as "red", and an empty model stays "".
                if (!PublicFunction.isStringNullOrEmpty(mGoods.getStandardModel())) {
                	model = mGoods.getStandardModel().split(",")[0];				}
                	ContentValues values = new ContentValues();
                	// There is one cart row per goods id, module type, model and project, so the
                	// same goods in another model or project gets its own row.
                	String selection = "goods_id = ? "
                        + " AND goods_type = ?"
                        + " AND standard_model = ?" + " AND "
                        + "project_id = ?";
                	String[] selectionArgs = new String[] {String.valueOf(mGoods.getGoodsId()),
                        String.valueOf(mGoods.getModuleType()), model, projectId};
                     cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, selection, selectionArgs, null);
                    // An existing row is incremented; a stored count of 2 becomes 3.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        inCardNum = cursor.getInt(cursor.getColumnIndex("goods_count"));
                        values.put("goods_count", inCardNum+1);
                        getContentResolver().update(OProvider.SHOPPING_CARD_URI, values, selection, selectionArgs);
                    } else {
                        String userid = PublicFunction.getPrefString("userId", "");
                        values.put("goods_id", mGoods.getGoodsId());
                        values.put("goods_name", mGoods.getGoodsName());
                        values.put("user_id", userid);
                        String price = "";
                        if (mGoods.getGoodsActualPrice() == null || "".equals(mGoods.getGoodsActualPrice())) {
                            if (mGoods.getGoodsPrice() != null || !"".equals(mGoods.getGoodsPrice())) {
                                price = mGoods.getGoodsPrice();
                            }
                        } else {
                            price = mGoods.getGoodsActualPrice();
                        }
                        values.put("goods_price", price);
                        String picUrl = mGoods.getGoodsUrl();
                        String[] urls = null;
                        if (picUrl == null) {
                            urls = null;
                        } else {
                            urls = picUrl.split(",");
                        }
                        // Only the first comma-separated picture path is stored; a null path is
                        // stored as "".
                        values.put("goods_url", urls == null ? "" : urls.length > 0 ? urls[0] : "");
                        values.put("goods_count", 1);
                        values.put("seller_id", mGoods.getSellerId());
                        values.put("support_coupons", mGoods.getSupportCoupons());
                        values.put("goods_type",mGoods.getModuleType());
                    	Log.i("显示", "sellerName:  "+mGoods.getSellerName());
                        values.put("seller_name", mGoods.getSellerName());
                        values.put("standard_model",model);
                        values.put("sg_brand",mGoods.getSgBrand());
                        values.put("delivery_type",mGoods.getDeliveryType());
                        values.put("project_id",projectId);
                        getContentResolver().insert(OProvider.SHOPPING_CARD_URI, values);
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // The server gets the row's new total: inCardNum + 1 after an update,
                    // otherwise 1. A stored 2 sends "3".
                    if (inCardNum > 0) {
                        SaveShopping_car(mGoods.getGoodsId(), (inCardNum+1)+"",model);
                    } else {
                        SaveShopping_car(mGoods.getGoodsId(), 1+"",model);
                    }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        	Intent intent;
            // The badge is reread from the cart after the write, with the same blank-at-10 rule.
            count = PublicFunction.getShoppingCartCount(getApplicationContext());

            if (count >= 10) {
                num.setText("");
            } else {
                num.setText(String.valueOf(count));
            }
            if (mOper == 1) {
                intent = new Intent(GoodsRecommendActivity.this, ShoppingCartActivity.class);
                startActivityForResult(intent, 1);
            }
        }

    }

    /**
     * 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Adds a full-window transparent LinearLayout to the decor view so the flying image can
        // move above every other view; setAnim removes it when the animation ends.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }
    
    /**
     * 把需要执行动画的view添加到动画层
     * @param vg 动画层
     * @param view 动画的图片
     * @param location 动画开始时图片的位置
     * @return
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        // Places the image's top-left at the start point through margins, since the overlay fills
        // the window from its origin; setAnim adds the view before calling this.
        int x = location[0];
        int y = location[1];
        @SuppressWarnings("deprecation")
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }
    
    /**
     * 执行路径动画
     * @param v
     * @param start_location
     */
    private void setAnim(final View v, int[] start_location) {
    	// Moves v from the start point to the cart icon imageMid over 500 ms. The horizontal part
    	// is linear and the vertical part accelerates, so the path curves. From (360, 800) to
    	// (620, 60), the deltas are x = 260 and y = -740.
    	mAnimMaskLayout = null;
        mAnimMaskLayout = createAnimLayout();
        final ViewGroup animLayout = mAnimMaskLayout;
        mAnimMaskLayout.addView(v);
        final View view = addViewToAnimLayout(mAnimMaskLayout, v, start_location);
        int[] end_location = new int[2];
        imageMid.getLocationInWindow(end_location);
        int x = end_location[0] - start_location[0];
        int y = end_location[1] - start_location[1];
        
        TranslateAnimation mTranslateAnimationX = new TranslateAnimation(0, x, 0, 0);
        mTranslateAnimationX.setInterpolator(new LinearInterpolator());
        mTranslateAnimationX.setRepeatCount(0);
        mTranslateAnimationX.setFillAfter(true);
        
        TranslateAnimation mTranslateAnimationY = new TranslateAnimation(0, 0, 0, y);
        mTranslateAnimationY.setInterpolator(new AccelerateInterpolator());
        mTranslateAnimationY.setRepeatCount(0);
        mTranslateAnimationX.setFillAfter(true);
        
        AnimationSet set = new AnimationSet(false);
        // The set does not keep its end state; onAnimationEnd hides the image instead.
        set.setFillAfter(false);
        set.addAnimation(mTranslateAnimationY);
        set.addAnimation(mTranslateAnimationX);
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
				// Removal is posted so the overlay leaves the decor view after this callback
				// returns rather than during it.
				animLayout.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(animLayout);
					}
				});
				// The badge is refreshed once the image reaches the cart icon.
				num.setVisibility(View.VISIBLE);
				count = PublicFunction.getShoppingCartCount(getApplicationContext());
				if (count >= 10) {
					num.setText("");
				} else {
					num.setText(String.valueOf(count));
				}
			}
		});
    
    }
    
    /**
     * 添加到购物车，存到服务器
     * @param goodID
     * @param goodCount
     * @param mModel
     */
    private void  SaveShopping_car(String goodID,String goodCount,String mModel){
        // Posts the item's total count for the stored user and project, and sends nothing when
        // either is empty. The network call runs on the calling thread, which here is
        // JoinToCardThread's pool thread.
        String userId = PublicFunction.getPrefString("userId", "");
        String projectId = PublicFunction.getPrefString("default_project_id", "");

        if (PublicFunction.isStringNullOrEmpty(userId) || PublicFunction.isStringNullOrEmpty(projectId)) {
            return;
        }
        String url = "http://shop.example/qpi/rest/goodsModuleInfo/saveShoppingCartOrder";
        Map<String, String> values = new HashMap<String, String>();
        values.put("userId", userId);
        values.put("projectId", projectId);
        values.put("goodsId", goodID);
        values.put("goodsNum", goodCount);
        values.put("goodsModel", mModel);
        ParseTool tool = new ParseTool();
        try {
            InputStream in = tool.getUrlDataOfPost(url, values, -1);
            // The parsed result is only logged; failures are printed and not reported to the user.
            int result=tool.getResult(in);
            Log.i(url + "?userId=" + values.get("userId")
                    + "&projectId=" + values.get("projectId") + "&goodsId="
                    + values.get("goodsId") + "&goodsNum="
                    + values.get("goodsNum") + "&goodsModel=" + values.get("goodsModel"));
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("goodsRecommond onActivityResult");
        // Any child screen returning RESULT_OK passes that result on and closes this screen as
        // well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    
    /**
	 * 广播接收者
	 */
	private class FinishBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Closes this screen on the payment broadcast registered in initReceiver.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	
	/**
	 * 采用UIL框架 显示图片
	 * @param url 图片地址
	 * @param full_image
	 */
	public void displayImage(String url,ImageView full_image) {		
		// Loads url into the view with mOptions; the listener only logs each loading stage.
		imageloader.displayImage(
				url,
				full_image,
				mOptions,
				new ImageLoadingListener(){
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
	 * 内容观察者
	 */
    private class MyObserver extends ContentObserver {
        public MyObserver(Handler handler) {
            super(handler);
        }

        /**
         * Rereads the cart count on each change under the cart URI, including JoinToCardThread's
         * writes, and applies the blank-at-10 badge rule.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            count = PublicFunction.getShoppingCartCount(GoodsRecommendActivity.this);
            System.out.println("onChange  mGoodsCount === "+count);
            if (count >= 10) {
                num.setText("");
            } else {
                num.setText(String.valueOf(count));
            }

        }
    }
    
    /**
     * Loads slide images for the stored project on a pool thread, then on the main thread gives
     * the carousel those that have a picture path.
     */
    private class RequestImageUrlThread extends AsyncTask<Void, Void, List<HomeimageBean>>{

		@Override
		protected List<HomeimageBean> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();		 
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			String url = "http://shop.example/qpi/rest/goodsSlideInfo/getSlideInfoListByType" + "?projectId=" + projectId;
			Log.i("load buying goods url:" + url);
			try {
				InputStream  is = tool.getUrlDataOfGet(url, false);
				return tool.getHomePageUrlList(is);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Returns null after any exception, which leaves the carousel unchanged.
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<HomeimageBean> list) {
			super.onPostExecute(list);
			dismissLoadingDialog();
			if (list != null && list.size() > 0) {
				 // Entries without a path are removed from a copy, so the loop over list is
				 // undisturbed; three slides with an empty middle path leave two.
				 List<HomeimageBean> temp = new ArrayList<HomeimageBean>();
				 temp.addAll(list);
				for (int i = 0; i < list.size(); i++) {
					if (PublicFunction.isStringNullOrEmpty(list.get(i).getPicPath())) {
						temp.remove(list.get(i));
					}
				}

				// mImages is cleared and refilled in place rather than replaced.
				mImages.clear();
				mImages.addAll(temp);
				// The adapter is first created only when at least one image has a path; a later
				// refresh gets a new one, as the adapter's bitmaps are sized to its list.
				if (mImageAdapter == null&& mImages.size()>0) {
					mImageAdapter = new CarouselAdapter(
							GoodsRecommendActivity.this, mImages);
					viewFlow.setAdapter(mImageAdapter);
					viewFlow.setmSideBuffer(mImages.size());
					framelayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
					indic.setVisibility(View.VISIBLE);
				} else if (mImageAdapter != null) {
					mImageAdapter = new CarouselAdapter(GoodsRecommendActivity.this, mImages);
					viewFlow.setAdapter(mImageAdapter);
					viewFlow.setmSideBuffer(mImages.size());
				}
			}
		}
    	
    }
    
}
