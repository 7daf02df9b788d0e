package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.activity.MallActivity;
import com.talvifen.android.widget.CircleFlowIndicator;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.model.HomeimageBean;
import com.talvifen.openfire.IConnectionStatusCallback;
import com.talvifen.openfire.XMPPHelper;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.CommunityActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.adapter.CarouselAdapter;
import com.talvifen.owner.ui.me.OrderActivity;
import com.talvifen.owner.ui.message.ChatActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ScrollBarLayout;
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

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment
 */
@SuppressLint("ValidFragment")
public class HomeFragNew2 extends BaseFrag implements AdapterView.OnItemClickListener, IConnectionStatusCallback, ScrollBarLayout.OnScrollBarListener, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    // 倒计时时间，单位为毫秒
    public static final int COUNT_DOWN_TIME = 1000 * 60 * 60 * 8;
    private View rootView;
    private TextView mTvTitle;
    private TextView mItemTextView;
    private TextView mBtnMsgNumText;
    private Drawable mMsgNumBackground;
    private ColorStateList mMsgNumTextColors;
    private LinearLayout mTimeBarLayout;
    private DisplayImageOptions mOptions;
    private MainReceiver receiver;
    private String mUserAccount;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    private FrameLayout framelayout;
    private ScreenBroadcastReceiver mScreenReceiver;
    private XMPPHelper mXmppHelper;
    private BaseAdapter mTopAdapter;
    private PullToRefreshView mPullToRefreshView;
    private CarouselAdapter mImageAdapter;
    private TextView mTvProject;
    private LinearLayout mLlProject;
    private RelativeLayout mRljingpingMore;
    private RelativeLayout mRljingcaiMore;// 精彩推荐更多
    private Context mContext;
    private int mPosition = 0;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private List<HomeimageBean> mImages = new ArrayList<HomeimageBean>();

    public HomeFragNew2() {

    }

    @SuppressLint("ValidFragment")
    public HomeFragNew2(Activity activity, Context context) {
        super(activity, context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_page_new2, null);
            init(rootView);
        } else {
            loadMessageNumber();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);// 此处如果不移除，会造成rootview已经有parentview
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void init(View view) {
        int[] size = PublicFunction.getScreenSize(getActivity());
        mUserAccount = PublicFunction.getPrefString("userAccount", "");
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(20)).build();
        mContext = mContext == null ? getActivity() : mContext;
        view.findViewById(R.id.leftLayout).setVisibility(View.GONE);
        // 中间文本框
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mTvTitle.setText("首页");
        ImageView mImgTitle = (ImageView) view.findViewById(R.id.titleImage);
        mImgTitle.setVisibility(View.GONE);

        mItemTextView = (TextView) view.findViewById(R.id.item_text);
        mItemTextView.setOnClickListener(this);

        // 时间显示bar
        mTimeBarLayout = (LinearLayout) view.findViewById(R.id.time_bar);

        framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
        framelayout.setLayoutParams(new LinearLayout.LayoutParams(size[0], (size[0] * 2) / 5));
        framelayout.setBackgroundResource(R.drawable.homefrgnew_default);
        // 首页轮播图
        viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);

        mBtnMsgNumText = (TextView) view.findViewById(R.id.count);
        mMsgNumBackground = mBtnMsgNumText.getBackground();
        mMsgNumTextColors = mBtnMsgNumText.getTextColors();

        view.findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
        ImageView mImgRight = (ImageView) view.findViewById(R.id.imageRight);
        mImgRight.setBackgroundResource(R.drawable.right_selector_mail);

        indic = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
        indic.setVisibility(View.GONE);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(3000);
        viewFlow.startAutoFlowTimer();// 启动自动播放

        if (receiver == null) {
            receiver = new MainReceiver();
        }
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("chatmessage");
        filter.addAction("to_login_without_receipt");
        filter.addAction("to_login_error_close");
        filter.addAction("avater_change");
        filter.addAction("load_vcard_done");
        filter.addAction("refresh_permission");
        filter.addAction("refresh_home_goods");
        filter.addAction("load_home_goods_fail");
        mContext.registerReceiver(receiver, filter);

        mXmppHelper = XMPPHelper.getInstance();
        mXmppHelper.registerConnectionStatusCallback(this);
        if (!mXmppHelper.isAuthenticated()) {
            mXmppHelper.login();
        }

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pScrollView);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // 项目名称
        mTvProject = (TextView) view.findViewById(R.id.tv_project);
        mLlProject = (LinearLayout) view.findViewById(R.id.ll_project);
        mLlProject.setOnClickListener(this);
        // 精品更多
        mRljingpingMore = (RelativeLayout) view.findViewById(R.id.rl_jingping_more);
        mRljingpingMore.setOnClickListener(this);
        // 精彩推荐更多
        mRljingcaiMore = (RelativeLayout) view.findViewById(R.id.rl_recommend_more);
        mRljingcaiMore.setOnClickListener(this);
        refreshData();
    }

    @SuppressLint("NewApi")
    private void refreshData() {
        RequestImageUrlThread task1 = new RequestImageUrlThread();
        task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        LoadGoodsTask();
        LoadRecommendTask();
    }

    //切换小区回显小区名
    private void setProjectName(){
        String projectName = PublicFunction.getPrefString("default_project_name", "");
        mTvProject.setText(projectName);
    }

    @SuppressLint("NewApi")
    private void loadMessageNumber() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... param) {
                int count = 0;
                mUserAccount = PublicFunction.getPrefString("userAccount", "");
                Cursor cursor = mContext.getContentResolver().query(OProvider.CHAT_URI, null, "current_account = ? AND status = '0'", new String[]{mUserAccount}, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }

                cursor = mContext.getContentResolver().query(OProvider.CHAT_URI, null, "current_account = ?", new String[]{mUserAccount}, null);
                String msg = "";
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToLast();
                    msg = cursor.getString(cursor.getColumnIndex("message"));
                    cursor.close();
                    ParseTool tool = new ParseTool();
                    msg = tool.getPushMsg(msg).getString("content");
                } else if (cursor != null) {
                    cursor.close();
                }
                return count + "," + msg;
            }

            @Override
            protected void onPostExecute(String resultMsg) {
                if (!isAdded()) {
                    return; // the screen is gone, as after a rotation
                }
                if (resultMsg != null && resultMsg.split(",", 2).length == 2 && !PublicFunction.isStringNullOrEmpty(resultMsg.split(",", 2)[0]) && !PublicFunction.isStringNullOrEmpty(resultMsg.split(",", 2)[1])) {
                    Integer itemCount = Integer.valueOf(resultMsg.split(",", 2)[0]);
                    mItemTextView.setText(resultMsg.split(",", 2)[1]);

                    if (itemCount > 0) {
                        mBtnMsgNumText.setText(itemCount + "");
                        mBtnMsgNumText.setVisibility(View.VISIBLE);
                    } else {
                        mBtnMsgNumText.setVisibility(View.GONE);
                    }
                    // 消息个数达到10个时，设置数字背景
                    if (itemCount >= 10) {
                        mBtnMsgNumText.setBackground(getResources().getDrawable(R.drawable.white_circle));
                        mBtnMsgNumText.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        mBtnMsgNumText.setBackground(mMsgNumBackground);
                        mBtnMsgNumText.setTextColor(mMsgNumTextColors);
                    }
                } else {
                    mItemTextView.setText(getString(R.string.no_message_notice));
                    mBtnMsgNumText.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("home onDestroy");
        if (mXmppHelper != null) {
            mXmppHelper.unRegisterConnectionStatusCallback();
        }
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewFlow != null) {
            viewFlow.stopAutoFlowTimer();// 停止自动播放
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessageNumber();
        setProjectName();
        if (viewFlow != null) {
            viewFlow.startAutoFlowTimer();// 启动自动播放
        }
    }

    public void unregisterListener() {
        mContext.unregisterReceiver(mScreenReceiver);
    }

    private void registerListener() {
        Log.i("registerListener()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    @Override
    public void connectionStatusChanged(int connectedState) {
        switch (connectedState) {
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -100) {
            if (requestCode == 0) {
                String projectName = PublicFunction.getPrefString("default_project_name", getString(R.string.home_page));
                mTvProject.setText(projectName);
                resetData();
            } else if (requestCode == 1) {
                Intent intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("mIsBtnRightHide", false);
                startActivityForResult(intent, 2);
            } else if (requestCode == 8) {
                String projectName = PublicFunction.getPrefString("default_project_name", getString(R.string.home_page));
                mTvProject.setText(projectName);
                resetData();
                refreshData();
            }
        }
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // 精品
        ImageView tmIv1 = (ImageView) rootView.findViewById(R.id.iv_jingping1);
        tmIv1.setImageResource(R.drawable.jingping1);
        tmIv1.setOnClickListener(null);
        ImageView tmIv2 = (ImageView) rootView.findViewById(R.id.iv_jingping2);
        tmIv2.setImageResource(R.drawable.jingping2);
        tmIv2.setOnClickListener(null);
        // 精彩推荐
        ImageView rIv1 = (ImageView) rootView.findViewById(R.id.iv_recommend1);
        rIv1.setImageResource(R.drawable.jingcai1);
        rIv1.setOnClickListener(null);
        ImageView rIv2 = (ImageView) rootView.findViewById(R.id.iv_recommend2);
        rIv2.setImageResource(R.drawable.jingcai2);
        rIv2.setOnClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void OnScrollBarClick() {
        String mUserAccount = PublicFunction.getPrefString("userAccount", "");
        if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(mContext, OrderActivity.class);
            intent.putExtra("mIsBtnRightHide", false);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.item_text:
                intent = new Intent();
                intent.setClass(mContext, ChatActivity.class);
                intent.putExtra("type", "all");
                intent.setAction("all");
                startActivity(intent);
                break;
            case R.id.ll_project:
                intent = new Intent(mContext, CommunityActivity.class);
                startActivityForResult(intent, 8);
                break;
            case R.id.rl_jingping_more:
                intent = new Intent();
                intent.setClass(mContext, MallActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void displayImage(String url, ImageView full_image) {
        mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.i("onLoadingStarted imageUri:" + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.i("onLoadingFailed imageUri:" + imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.i("onLoadingComplete imageUri:" + imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshData();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    @SuppressLint("NewApi")
    private void LoadGoodsTask() {
        new AsyncTask<Void, Void, List<HomeimageBean>>() {
            @Override
            protected List<HomeimageBean> doInBackground(Void... param) {
                List<HomeimageBean> homePageUrlList = null;
                String projectId = PublicFunction.getPrefString("default_project_id", "");
                String url = "http://server.example/qpi/rest/goodsSlideInfo/getSlideInfoListByType?applyType=11" + "&projectId=" + projectId;
                ParseTool tool = new ParseTool();
                InputStream response;
                Log.i("load buying goods url:" + url);
                try {
                    response = tool.getUrlDataOfGet(url, false);
                    homePageUrlList = tool.getHomePageUrlList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    homePageUrlList = null;
                }
                return homePageUrlList;
            }

            @Override
            protected void onPostExecute(List<HomeimageBean> result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.size() > 0) {
                        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.home_page_view_in);
                        View view = rootView.findViewById(R.id.ll_jingping);
                        view.startAnimation(operatingAnim);
                    }
                    for (int j = 0; j < result.size(); j++) {
                         if (j == 0) {
                            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_jingping1);
                            displayImage("http://server.example/qpi/" + result.get(0).getPicPath(), iv);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 跳转到详情
                                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                                    intent.putExtra("extra_prefix", result.get(0).getGmId());
                                    startActivity(intent);
                                }
                            });
                        } else if (j == 1) {
                            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_jingping2);
                            displayImage("http://server.example/qpi/" + result.get(1).getPicPath(), iv);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转到详情页
                                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                                    intent.putExtra("extra_prefix", result.get(1).getGmId());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void recommendClickEvent() {
        ImageView iv1 = (ImageView) rootView.findViewById(R.id.iv_recommend1);
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SecondHandActivity.class);
                startActivity(intent);
            }
        });

        ImageView iv2 = (ImageView) rootView.findViewById(R.id.iv_recommend2);
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("iv_recommend1");
                Intent intent = new Intent(getActivity(), TeamBuyingGoodsListActivity.class);
                startActivity(intent);
            }
        });

    }

    @SuppressLint("NewApi")
    private void LoadRecommendTask() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... param) {
                String result = "";
                ParseTool tool = new ParseTool();
                String projectId = PublicFunction.getPrefString("default_project_id", "");
                String url = "http://server.example/qpi/rest/goodsSlideInfo/getWifiList?" + "projectId=" + projectId;
                Log.d("精彩推荐 url === " + url);
                try {
                    result = tool.getStringDataOfGet(url, false);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                mPullToRefreshView.onHeaderRefreshComplete();
                if (!PublicFunction.isStringNullOrEmpty(result)) {
                    try {
                        JSONArray array = new JSONArray(result);
                        if (array.length() > 0) {
                            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.home_page_view_in);
                            View view = rootView.findViewById(R.id.ll_recommend);
                            view.startAnimation(operatingAnim);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String imageUrl = obj.optString("imagePath");
                                String clickUrl = obj.optString("url");
                                if (i == 0) {
                                    ImageView iv1 = (ImageView) rootView.findViewById(R.id.iv_recommend1);
                                    displayImage("http://server.example/qpi/" + imageUrl, iv1);
                                    iv1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, WebViewActivity.class);
                                            intent.putExtra("extra_prefix", clickUrl);
                                            intent.putExtra("isFromHomeFragNew2", true);
                                            startActivity(intent);
                                        }
                                    });
                                } else if (i == 1) {
                                    ImageView iv2 = (ImageView) rootView.findViewById(R.id.iv_recommend2);
                                    displayImage("http://server.example/qpi/" + imageUrl, iv2);
                                    iv2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, WebViewActivity.class);
                                            intent.putExtra("extra_prefix", clickUrl);
                                            intent.putExtra("isFromHomeFragNew2", true);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        } else {
                            recommendClickEvent();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    recommendClickEvent();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.i("监听到开屏！");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.i("监听到 锁屏！");
                PublicFunction.setPrefBoolean("isRunningForeground", false);
                if (mXmppHelper != null && mXmppHelper.isAuthenticated()) {
                    Presence presence = new Presence(Presence.Type.unavailable);
                    mXmppHelper.sendPacket(presence);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Log.i("监听到解锁！");
            }
        }
    }

    private class MainReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("to_login_without_receipt".equals(action)) {
                Log.i("RecentContactActivity 接收到需要重连广播 :to_login_without_receipt");
                if (mXmppHelper != null) {
                    mXmppHelper.login();
                }

            } else if ("to_login_error_close".equals(action)) {
                Log.i("RecentContactActivity 接收到需要重连广播:to_login_error_close");
                if (mXmppHelper.isAuthenticated()) {
                    Log.i("RecentContactActivity 已经连着，不需重连");
                } else if (mXmppHelper != null) {
                    mXmppHelper.login();
                }
            } else if ("refresh_permission".equals(action)) {
                if (mTopAdapter != null) {
                    mTopAdapter.notifyDataSetChanged();
                }
            } else if ("refresh_home_goods".equals(action)) {
                Log.i("接收到刷新首页商品广播，准备刷新");
                mPullToRefreshView.onHeaderRefreshComplete();
            } else if ("load_home_goods_fail".equals(action)) {
                mPullToRefreshView.onHeaderRefreshComplete();
            } else if ("chatmessage".equals(action)) {
                Log.e("接收到消息广播");
                loadMessageNumber();
            }
        }
    }

    private class RequestImageUrlThread extends AsyncTask<Void, Void, List<HomeimageBean>> {
        @Override
        protected List<HomeimageBean> doInBackground(Void... param) {
            List<HomeimageBean> homePageUrlList = null;
            ParseTool tool = new ParseTool();
            String projectId = PublicFunction.getPrefString("default_project_id", "");
            String url = "http://server.example/qpi/rest/goodsSlideInfo/slideList?projectId=" + projectId;
            Log.i("load image url:" + url);
            try {
                InputStream response = tool.getUrlDataOfGet(url, false);
                homePageUrlList = tool.getHomePageUrlList(response);
            } catch (Exception e) {
                e.printStackTrace();
                homePageUrlList = null;
            }
            return homePageUrlList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<HomeimageBean> images) {
            super.onPostExecute(images);
            dismissLoadingDialog();
            if (images != null && images.size() > 0) {
                List<HomeimageBean> temp = new ArrayList<HomeimageBean>();
                temp.addAll(images);
                for (int i = 0; i < images.size(); i++) {
                    if (PublicFunction.isStringNullOrEmpty(images.get(i).getPicPath())) {
                        temp.remove(images.get(i));
                    }
                }
                mImages.clear();
                mImages.addAll(temp);
                // 为轮播广告图绑定数据源
                if (mImageAdapter == null && mImages.size() > 0) {
                    mImageAdapter = new CarouselAdapter(mContext, mImages);
                    viewFlow.setAdapter(mImageAdapter);
                    viewFlow.setmSideBuffer(mImages.size());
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

}
