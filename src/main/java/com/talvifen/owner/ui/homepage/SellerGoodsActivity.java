/*
 * Shows one seller's goods in a paged, pull-to-refresh grid and lets the user add them to a
 * shopping cart. onCreate reads the intent extras and starts LoadThread on a pool thread.
 * LoadThread sends one Message per request to mHandler, which appends the page to mGoodList and
 * refreshes the shared adapter. A cart tap starts JoinToCardThread, which updates the local cart
 * provider and posts the new count to the server, and it also plays a flying-image animation
 * toward the cart icon. The cart badge is refreshed by a ContentObserver, by onResume and when the
 * animation ends. In limit-buy mode, MyThread re-posts itself on mHandler every second to tick the
 * countdowns and block ended goods.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvifen.model.goodsBeans;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.GoodsGridviewAapter;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.ThreadManager;
import com.velmetec.xjwyowner.R;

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

/**
 * Paging state (pageNum, pageCount, mSellerName, mMuduleType) is read by LoadThread on a pool
 * thread. The UI thread changes pageNum in the refresh callbacks and in the handler's failure
 * cases. Results reach mGoodList only through mHandler.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SellerGoodsActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
    /**
     * Message codes sent from LoadThread to mHandler. Code 1 is used separately by addToCart's
     * delayed message, which re-enables the cart button.
     */
    public static final int NETWORK_NOT_AVAILABLE = 19;
    public static final int HAVE_NO_DATA = 20;
    /**
     * Holds every page loaded so far. The adapter wraps this same list object, so appending or
     * clearing it followed by notifyDataSetChanged updates the grid.
     */
    private List<goodsBeans> mGoodList = new ArrayList<goodsBeans>();
    private PullToRefreshView mPullToRefreshView;
    private GridView mGvRecommendgoods;
    private MyGridViewAdapter mGvAdapter;
    public static final int GET_GOODS_ERROR = 17;
    public static final int GET_GOODS_SUCCESS = 18;
    private TextView mTvTips;
    private Button mBtnAdd;
    private LinearLayout mView;
    private TextView mTvTitle;
    private RelativeLayout mLayoutRight;
    private ImageView mImageRight;
    /**
     * Cart badge next to the cart icon; it is set from count wherever the cart may have changed.
     */
    private TextView num;
    private int count;
    private String mMuduleType;
    private String mSellerName;
    private goodsBeans mGoods;
    private String projectId;
    private ContentResolver resolver;
    private MyObserver mObverser;
    /**
     * Taken from the is_limit_buying extra (default false); it turns on the countdown views and
     * the MyThread ticker.
     */
    private boolean mIsLimitBuy;
    /**
     * Gates MyThread's self re-posting: onResume sets it true, while onPause and onDestroy set it
     * false, so the next tick stops rescheduling.
     */
    private boolean isRun;
    /**
     * Although it extends Thread, it is only posted as a Runnable on the main thread. It is
     * created once, after the first successful page.
     */
    private MyThread thread;
    /**
     * Maps goodsId to whether its cart button may add it. getView and the countdown ticker fill
     * it, and initData clears it before each load. A missing entry counts as not addable.
     */
    private Map<String, Boolean> goodCanAddToCart = new HashMap<String, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huimin);
        // init must run before initData because LoadThread reads projectId, the seller name and
        // the module type set there. initView must also come first, because mHandler touches mView
        // and mPullToRefreshView.
        init();
        initView();
        initData();
        resolver = getContentResolver();
        mObverser = new MyObserver(new Handler());
        // Passing true also reports changes to descendant URIs of the cart URI. The observer is
        // unregistered in onDestroy.
        resolver.registerContentObserver(OProvider.SHOPPING_CARD_URI, true, mObverser);
    }

    private void init() {
        Intent intent = getIntent();
        mMuduleType = intent.getStringExtra("moduleType");
        System.out.println("mMuduleType = " + mMuduleType);
        mSellerName = intent.getStringExtra("sellerName");
        mIsLimitBuy = intent.getBooleanExtra("is_limit_buying", false);
        // The project id comes from preferences with an empty default and is sent as the projectId
        // request parameter.
        projectId = PublicFunction.getPrefString("default_project_id", "");
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The shared layout's search and sort bars are hidden here because this screen lists only
        // one seller's goods.
        findViewById(R.id.search).setVisibility(View.GONE);
        findViewById(R.id.sort_layout).setVisibility(View.GONE);
        mView = (LinearLayout) findViewById(R.id.view);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pScrollView);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mGvRecommendgoods = (GridView) findViewById(R.id.gv_recommendgoods_1);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.seller_goods_detail));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        // The middle title slot acts as the cart icon: onMidClicked opens the cart, and
        // mImageRight is the target of the fly-to-cart animation.
        mLayoutRight = (RelativeLayout) findViewById(R.id.midLayout);
        mLayoutRight.setVisibility(View.VISIBLE);
        mLayoutRight.setPadding(0, 0, 15, 0);
        findViewById(R.id.rightLayout).setVisibility(View.GONE);
        mImageRight = (ImageView) findViewById(R.id.imageMid);
        mImageRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
        num = (TextView) findViewById(R.id.num);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Cart eligibility is rebuilt by getView for each good as it is bound, so stale entries
        // from the previous list are dropped first.
        goodCanAddToCart.clear();
        mView.setVisibility(View.VISIBLE);
        // A single LoadThread is reused for every load; it keeps no per-load state and reads the
        // current fields when it runs.
        if (loadThread == null) {
            loadThread = new LoadThread();
        }
        // Runs the request off the main thread; its outcome comes back only as a Message to
        // mHandler.
        ThreadManager.getLongPool().execute(loadThread);
    }

    /**
     * Created during field initialization on the UI thread, so messages are handled on the main
     * looper, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_GOODS_SUCCESS:
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                // LoadThread attaches a list only to GET_GOODS_SUCCESS, and only when that list is
                // non-empty.
                List<goodsBeans> page = (List<goodsBeans>) msg.obj;
                mGoodList.addAll(page);
                // A short page means the last page: with pageCount 12 and 7 goods returned,
                // mHaveMoreGood becomes false and footer pulls just show a toast.
                if (page.size() < pageCount) {
                    mHaveMoreGood = false;
                }
                // The adapter is built once over mGoodList; later pages only need a notify.
                if (mGvAdapter == null) {
                    mGvAdapter = new MyGridViewAdapter(mGoodList);
                    mGvRecommendgoods.setAdapter(mGvAdapter);
                } else {
                    mGvAdapter.notifyDataSetChanged();
                }
                mView.setVisibility(View.GONE);
                // The countdown ticker is created and started only once, and only in limit-buy
                // mode. Afterwards it keeps itself going through mHandler while isRun is true.
                if (mIsLimitBuy && thread == null) {
                    thread = new MyThread();
                    PublicFunction.runOnUiThread(thread);
                }
                break;

            case GET_GOODS_ERROR:
                // An empty list means the first page failed, so the tip overlay is shown.
                // Otherwise a footer load failed: a toast is shown and mHaveMoreGood is set true
                // so the user can pull again.
                if (mGoodList.size() == 0) {
                    mTvTips.setHint("请求失败");
                    mView.setVisibility(View.VISIBLE);
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else {
                    mView.setVisibility(View.GONE);
                    mHaveMoreGood = true;
                    showCustomToast("请求失败");
                    mPullToRefreshView.onFooterRefreshComplete();
                     // Undoes onFooterRefresh's increment so that the next pull asks for the same
                     // page again.
                     pageNum--;
                }
                break;
            case NETWORK_NOT_AVAILABLE:
                mTvTips.setHint("连接不到网络，请检查网络状态");
                mView.setVisibility(View.VISIBLE);
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                // Keeps pageNum from going below 1 when the first page was the one that failed.
                if (pageNum > 1) {
                    pageNum--;
                }
                break;
            case HAVE_NO_DATA:
                // No data on the first page shows the empty tip. Past the end, for example an
                // empty page 3, pageNum goes back to 2 and further footer loads are blocked until
                // a header refresh.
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
            // addToCart posts this code 2000 ms after a tap to re-enable the button. This
            // throttles repeated taps no matter when the cart update finishes.
            case 1:
                ((Button) msg.obj).setEnabled(true);
                break;

            default:
                break;
            }
        }
    };
    /**
     * pageNum is 1-based and sent as pageNum; pageCount is the page size sent as perSize.
     */
    private int pageNum = 1;
    private int pageCount = 12;
    private boolean mHaveMoreGood = true;

    /**
     * 添加商品到购物车
     */
    protected void addToCart(Button mBtnAdd, goodsBeans good) {
        this.mBtnAdd = mBtnAdd;
        mGoods = good;
        // The button stays disabled until the delayed code-1 message re-enables it.
        mBtnAdd.setEnabled(false);
        // Cart-tap adds set mOper to 0, so onPostExecute stays on this screen; only a value of 1
        // opens the cart afterwards.
        mOper = 0;
        // THREAD_POOL_EXECUTOR lets several adds run in parallel instead of queuing on the serial
        // default executor.
        new JoinToCardThread(good).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Message message = mHandler.obtainMessage(1, mBtnAdd);
        mHandler.sendMessageDelayed(message, 2000);
        int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        mBtnAdd.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
        // Starts the flying image at the button's horizontal center: a button at x=300 with width
        // 120 gives x=360. The y value stays at the button's top edge.
        start_location[0] = start_location[0] + mBtnAdd.getWidth() / 2;
        // Each tap gets a new image and, in setAnim, its own overlay layer, so overlapping taps
        // animate independently.
        mBuyImg = new ImageView(this);// buyImg是动画的图片
        mBuyImg.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_enlargeroadmap_progressbar);// 设置buyImg的图片
        setAnim(mBuyImg, start_location);// 开始执行动画
    }

    /**
     * Overwritten on every tap. Each layer is removed by its own animation's end callback, not
     * through this field.
     */
    private ViewGroup mAnimMaskLayout;// 动画层

    /**
     * 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // The overlay is added to the decor view so the flying image can cross the whole window
        // above the content.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // Gives the overlay a fixed view id.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view inside the full-window layer using left and top margins equal to the given
     * window coordinates. The view must already be a child of the layer for these LinearLayout
     * params to take effect.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 设置动画
     */
    private void setAnim(final View v, int[] start_location) {
        mAnimMaskLayout = null;
        mAnimMaskLayout = createAnimLayout();// 创建动画层
        mAnimMaskLayout.addView(v);// 把动画小球添加到动画层
        final View view = addViewToAnimLayout(mAnimMaskLayout, v, start_location);// view
        // 就是v
        int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
        // The cart icon's window position is the end point of the flight.
        mImageRight.getLocationInWindow(end_location);// mImageRight是购物车图标

        // 计算位移
        int endX = end_location[0] - start_location[0];// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        // X moves linearly while Y accelerates, so the image follows a curved path toward the
        // cart.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);// X
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 设置重复次数
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);// y
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 设置重复次数
        translateAnimationX.setFillAfter(true);
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // Setting the duration on the set applies 500 ms to both child translations.
        set.setDuration(500);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                // The removal is posted so the overlay is not detached from the decor view while
                // it is still dispatching this animation callback.
                final ViewGroup animLayout = (ViewGroup) v.getParent();
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(animLayout);
                    }
                });
                count = PublicFunction.getShoppingCartCount(getApplicationContext());
                // Counts of 10 or more show empty text: 9 shows "9", while 12 shows "".
                num.setText(count >= 10 ? "" : String.valueOf(count));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private ImageView mBuyImg = null;
    /**
     * Starts at -1 and is set to 0 by addToCart. onPostExecute opens the cart only when it is 1.
     */
    private int mOper = -1;

    @Override
    public void onLeftClicked(View v) {
        finish();
    }

    public void onMidClicked(View v) {
        startActivity(new Intent(this, ShoppingCartActivity.class));
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The list is emptied before the reload; the grid only reflects this when the reply
        // arrives. On failure, the empty list makes the error tip appear.
        mHaveMoreGood = true;
        mGoodList.clear();
        pageNum = 1;
        initData();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The increment is undone in mHandler if this page fails or comes back empty.
        if (mHaveMoreGood) {
            pageNum++;
            initData();
        } else {
            showCustomToast("没有更多商品");
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    class LoadThread implements Runnable {

        @Override
        public void run() {
            // The loop body runs once, because both branches end in break. Each run sends exactly
            // one message.
            while (true) {
                String rawUrl = "http://mall.example/qpi/rest/goodsModuleInfo/getGoodsByCategoryAndSort";
                // When offline, no request is made; NETWORK_NOT_AVAILABLE is sent instead.
                if (PublicFunction.isNetworkAvailable(getBaseContext())) {
                    Message message = Message.obtain();
                    ParseTool tool = new ParseTool();
                    // tempList stays null if a listed exception is caught, and the finally block
                    // turns that into GET_GOODS_ERROR.
                    List<goodsBeans> tempList = null;
                    try {
                        Map<String, String> valuePair = new HashMap<String, String>();
                        valuePair.put("projectId", projectId);
                        valuePair.put("type", "0");
                        valuePair.put("categoryFlag", "");
                        valuePair.put("categoryId", "");
                        valuePair.put("pageNum", "" + pageNum);
                        valuePair.put("perSize", "" + pageCount);
                        // The seller name is sent as the search field, which narrows the query to
                        // this seller.
                        valuePair.put("searchField", mSellerName);
                        valuePair.put("searchType", "1");
                        valuePair.put("moduleType", mMuduleType);
                        System.out.println("projectId=" + projectId + "&type=0&categoryFlag=" + "&categoryId=&pageNum="
                                + pageNum + "&perSize=" + pageCount + "&searchField=" + mSellerName + "&searchType=1"
                                + "&moduleType=" + mMuduleType);
                        InputStream stream = tool.getUrlDataOfPost(rawUrl, valuePair, -1);
                        tempList = tool.getCategoryGoods(stream);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } finally {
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
                    break;
                } else {
                    Message message = Message.obtain();
                    message.what = NETWORK_NOT_AVAILABLE;
                    mHandler.sendMessage(message);
                    break;
                }
            }
        }
    }

    private LoadThread loadThread;

    /**
     * Binds each good to a grid cell. While binding, it records whether the good may be added to
     * the cart and sets up the item and cart-button clicks.
     */
    private class MyGridViewAdapter extends GoodsGridviewAapter {

        public MyGridViewAdapter(List<goodsBeans> mGoodList) {
            super(mGoodList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Cells are recycled. The holder caches the child views so findViewById runs only when
            // a cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SellerGoodsActivity.this, R.layout.item_good_recommend, null);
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
            // The actual price is shown first, then the list price. With neither, no price is
            // shown and the good is not addable. For example, actual "" and price "25" shows "￥25"
            // and marks it addable.
            if (good.getGoodsActualPrice() == null || ("").equals(good.getGoodsActualPrice())) {
                if (good.getGoodsPrice() == null || ("").equals(good.getGoodsPrice())) {
                    holder.tv_price.setText("暂无售价");
                    goodCanAddToCart.put(good.getGoodsId(), false);
                } else {
                    holder.tv_price.setText("￥" + good.getGoodsPrice());
                    goodCanAddToCart.put(good.getGoodsId(), true);
                }
            } else {
                holder.tv_price.setText("￥" + good.getGoodsActualPrice());
                goodCanAddToCart.put(good.getGoodsId(), true);
            }

            if (mIsLimitBuy) {
                holder.tv_litmit_time.setVisibility(View.VISIBLE);
                holder.iv_tips.setVisibility(View.VISIBLE);
                holder.ll_limit_time.setVisibility(View.VISIBLE);
                // In limit-buy mode, a missing end time marks the good ended and not addable.
                // Otherwise its countdown TextView is handed to the ticker.
                if ("".equals(good.getLimitEndTime()) || good.getLimitEndTime() == null) {
                    holder.tv_litmit_time.setHint("已结束");
                    goodCanAddToCart.put(good.getGoodsId(), false);
                } else {
                    // The ticker map is keyed by TextView, so a recycled cell replaces its
                    // previous good's entry instead of adding another.
                    thread.addToMap(holder.tv_litmit_time, good.getLimitEndTime(), good.getGoodsId());
                }
            }
            // A good without a standard model is never addable, overriding a true set from its
            // price.
            if (PublicFunction.isStringNullOrEmpty(good.getStandardModel())) {
                goodCanAddToCart.put(good.getGoodsId(), false);
            }
            String picUrl = "http://mall.example/qpi/" + good.getGoodsUrl();
            // When there is no picture path, any pending load is cancelled and the image cleared,
            // so a recycled cell does not show an earlier good's picture.
            if (good.getGoodsUrl() != null && !"".equals(good.getGoodsUrl())) {
                displayImage(picUrl, holder.iv_goodsPic);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_goodsPic);
                holder.iv_goodsPic.setImageDrawable(null);
            }
            // Listeners are set again on every bind so they capture the good now shown in this
            // cell.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SellerGoodsActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("extra_prefix", good.getGoodsId());
                    if (mIsLimitBuy) {
                        intent.putExtra("limit_end_time", good.getLimitEndTime());
                        intent.putExtra("is_limit_buying", true);
                    }
                    intent.putExtra("hide_seller_info", true);
                    startActivity(intent);
                }
            });
            holder.btn_cart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Boolean.TRUE.equals treats a missing entry, for example after initData
                    // cleared the map, as not addable.
                    if (Boolean.TRUE.equals(goodCanAddToCart.get(good.getGoodsId()))) {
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
            ImageView iv_tips;
            TextView tv_litmit_time;

            LinearLayout ll_limit_time;
        }
    }

    /**
     * Fires when the cart provider changes, including changes made by JoinToCardThread. The
     * Handler given in onCreate delivers onChange on the main thread, so it can update the badge.
     */
    private class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            count = PublicFunction.getShoppingCartCount(SellerGoodsActivity.this);
            num.setText(count >= 10 ? "" : String.valueOf(count));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on return, because the cart may have changed on another screen.
        count = PublicFunction.getShoppingCartCount(SellerGoodsActivity.this);
        num.setText(count >= 10 ? "" : String.valueOf(count));
        // The countdown is resumed by setting isRun true and posting the ticker after one second.
        // onPause only clears isRun, so the pending tick then stops rescheduling.
        if (mIsLimitBuy) {
            isRun = true;
            if (thread != null)
                mHandler.postDelayed(thread, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        count = PublicFunction.getShoppingCartCount(SellerGoodsActivity.this);
        if (mIsLimitBuy) {
            isRun = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;
        try {
            thread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops any pending tick so the ticker stops touching views after destruction.
        mHandler.removeCallbacks(thread);
        if (mObverser != null) {
            resolver.unregisterContentObserver(mObverser);
            mObverser = null;
        }
    }

    /**
     * Adds one unit of a good to the local cart off the main thread, then sends the new quantity
     * to the server. Rows are matched by goods id, module type, first standard model and project
     * id.
     */
    private class JoinToCardThread extends AsyncTask<Void, Void, Void> {
        private final goodsBeans mGoods;

        JoinToCardThread(goodsBeans good) {
            mGoods = good;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String model = "";
            String projectid = PublicFunction.getPrefString("default_project_id", "");
            if (!PublicFunction.isStringNullOrEmpty(mGoods.getStandardModel())) {
                // Only the first comma-separated model is used: "500g,1kg" becomes "500g".
                model = mGoods.getStandardModel().split(",")[0];
            }
            Cursor cursor = null;
            ContentValues values = new ContentValues();
            String selection = "goods_id = ? AND goods_type = ? AND standard_model = ? AND project_id = ?";
            String[] selectionArgs = new String[] { String.valueOf(mGoods.getGoodsId()),
                    String.valueOf(mGoods.getModuleType()), model, String.valueOf(projectid) };
            cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, selection, selectionArgs, null);
            int count = 0;

            // An existing matching row is incremented: a goods_count of 2 becomes 3.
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
                if (mGoods.getGoodsActualPrice() != null && !"".equals(mGoods.getGoodsActualPrice())) {
                    price = mGoods.getGoodsActualPrice();
                } else if (mGoods.getGoodsPrice() != null || !"".equals(mGoods.getGoodsPrice())) {
                    price = mGoods.getGoodsPrice();
                }
                values.put("goods_price", price);
                String picUrl = mGoods.getGoodsUrl();
                // Only the first of the comma-separated picture paths is stored; a null path
                // stores "".
                String[] urls = picUrl == null ? null : picUrl.split(",");
                values.put("goods_url", urls == null ? ""
                        : urls.length > 0 ? urls[0] : "");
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
            // The server receives the new total: an existing count of 2 sends "3", and a new row
            // sends "1". This runs on the background thread, so the network call stays off the
            // main thread.
            if (count > 0) {
                SaveShopping_car(mGoods.getGoodsId(), "" + (count + 1), model);
            } else {
                SaveShopping_car(mGoods.getGoodsId(), "1" , model);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the badge can be set here. This count is the activity
            // field, not the local in doInBackground.
            count = PublicFunction.getShoppingCartCount(getApplicationContext());
            num.setText(count >= 10 ? "" : String.valueOf(count));
            if (mOper == 1) {
                Intent intent = new Intent(SellerGoodsActivity.this, ShoppingCartActivity.class);
                startActivityForResult(intent, 0);
            }
        }

    }

    /**
     * Sends the good's quantity to the server cart, but only when both the user id and the project
     * id are non-empty. Errors are only printed, and the local cart row is left as it is.
     */
    private void SaveShopping_car(String goodsId, String goodsNum, String goodsModel) {
        String userId = PublicFunction.getPrefString("userId", "");
        String projectId = PublicFunction.getPrefString("default_project_id", "");
        if (!PublicFunction.isStringNullOrEmpty(userId) && !PublicFunction.isStringNullOrEmpty(projectId)) {
            String url = "http://mall.example/qpi/rest/goodsModuleInfo/saveShoppingCartOrder";
            Map<String, String> values = new HashMap<String, String>();
            values.put("userId", userId);
            values.put("projectId", projectId);
            values.put("goodsId", goodsId);
            values.put("goodsNum", goodsNum);
            values.put("goodsModel", goodsModel);
            ParseTool tool = new ParseTool();
            try {
                InputStream in = tool.getUrlDataOfPost(url, values, -1);
                int result = tool.getResult(in);
                Log.i(url + "?userId=" + values.get("userId") + "&projectId=" + values.get("projectId") + "&goodsId="
                        + values.get("goodsId") + "&goodsNum=" + values.get("goodsNum") + "&goodsModel="
                        + values.get("goodsModel"));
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
    }

    /**
     * Maps each countdown TextView to its "endTime&goodsId" pair. Its run method is driven by
     * posting to mHandler, so it executes on the main thread and can update the views.
     */
    private class MyThread extends Thread {
        private Map<TextView, String> maps = new HashMap<TextView, String>();

        public void addToMap(TextView view, String endTime, String goodsId) {
            // The end time and goods id are joined with "&" and split back apart in run: end time
            // T and id 42 are stored as "T&42".
            String s = endTime + "&" + goodsId;
            maps.put(view, s);
        }

        @Override
        public void run() {
            if (isRun) {
                Set<TextView> keySet = maps.keySet();
                for (TextView textView : keySet) {
                    String[] splits = maps.get(textView).split("&");
                    String endTime = splits[0];
                    String goosId = splits[1];
                    System.out.println("endTime = " + endTime);
                    // A result of 1 means the limit period is over, and the good is then blocked
                    // from the cart.
                    int tag = PublicFunction.checkLimitTime(textView, endTime);
                    if (tag == 1) { // 时间已经结束
                        goodCanAddToCart.put(goosId, false);
                    }
                }
                // Reschedules itself every 1000 ms for as long as isRun stays true.
                mHandler.postDelayed(this, 1000);
            }
        }

    }

    @Override
    public void onClick(View v) {
    }

}
