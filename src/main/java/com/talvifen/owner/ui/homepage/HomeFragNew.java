package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.android.widget.CircleFlowIndicator;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.model.AroundBusiness;
import com.talvifen.model.Goods;
import com.talvifen.model.HomeimageBean;
import com.talvifen.model.ServiceOrder;
import com.talvifen.model.goodsBeans;
import com.talvifen.openfire.IConnectionStatusCallback;
import com.talvifen.openfire.XMPPHelper;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.adapter.CarouselAdapter;
import com.talvifen.owner.ui.adapter.GoodsGridviewAapter;
import com.talvifen.owner.ui.adapter.ServiceHomeAdapter;
import com.talvifen.owner.ui.me.OrderActivity;
import com.talvifen.owner.ui.neighborhood.StarsLayout;
import com.talvifen.owner.ui.property.AroundBusinessDetailActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.ui.customviews.refresh.PullToRefreshView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.TimeRender;
import com.talvifen.view.OGridView;
import com.talvifen.view.OListView;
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
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.packet.Presence;
import org.xmlpull.v1.XmlPullParserException;

/***
 * 新版首页
 * 
 */
@SuppressLint("ValidFragment")
public class HomeFragNew extends BaseFrag implements
		AdapterView.OnItemClickListener, IConnectionStatusCallback, ScrollBarLayout.OnScrollBarListener,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private View rootView;
	public static final int COUNT_DOWN_TIME = 8 * 60 * 60 * 1000;
	private int mPosition;
	private CircleFlowIndicator indic;
	private ViewFlow viewFlow;
	private FrameLayout framelayout;
	private TextView mTvTitle, mItemTextView, mBtnMsgNumText;
	private ImageView mIvBuyingImage, mIeamBuyingImage;
	private TextView mTvBuyingTitle, mIeamBuyingTitle;
	private TextView mTvDay, mTvHour, mTvMinute, mTvSecond;
	private boolean mIsFirst = true;
	private Drawable mMsgNumBackground;
	private int mMsgNumTextColor;
	private Context mContext;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private MainReceiver receiver;
	private XMPPHelper mXmppHelper;
	private ScreenBroadcastReceiver mScreenReceiver;
	private OGridView mTopGridView, mButtomGridView, mHardwareGridView,
			mBoutiqueGridView;
	private ArrayList<goodsBeans> mBMGoodsList = new ArrayList<goodsBeans>();
	private BaseAdapter mTopAdapter, mHardwaredapter, mBoutiquedapter;
	private DisplayImageOptions mOptions;
	private CarouselAdapter mImageAdapter;
	private final int SCROOL_TIME = 3 * 1000;
	private String mUserAccount;
	private List<HomeimageBean> mImages = new ArrayList<HomeimageBean>();
	private List<ServiceOrder> mOrders;
	private LinearLayout mTimeBarLayout, mConvenientLayout, mBuyingLayout,
			mTeamBuyingLayout, mBuyingParentLayout, teambuying_parent_layout,
			mTeamBuyingContentLayout, mBoutiqueLayout,
			mBoutiqueParentLayout, mBuyingContentLayout, mAllBuying;
	private FrameLayout mFlHuimin;
	private PullToRefreshView mPullToRefreshView;
	private ScrollBarLayout mScrollBarLayout;
	private Goods mBuyingGoods;
	private goodsBeans mTeamBuyGoods;
	private HomeGoodsHelper mGoodsHelper;
	private List<AroundBusiness> mBusinesses;
	private OListView playlist;
	private ImageView mIvxianshigou,mIvdaojiafuwu,mIvtuangou ;

	final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				boolean isContinue = false;
				for (int i = 0; i < mOrders.size(); i++) {
					ServiceOrder bean = mOrders.get(i);
					long miao = bean.getStamp() + COUNT_DOWN_TIME
							- new Date().getTime();
					if (miao >= 1000 && bean.getStateId() != 1) {
						isContinue = true;
					} else if ((miao < 1000 && bean.getStateId() != 1)
							|| bean.getStateId() == 3) { // 倒计时不足1s且非待确认，或状态为3，则移除
						if (mPosition == mOrders.size() - 1
								&& i == mOrders.size() - 1) {
							mPosition = 0;
						} else {
							if (mPosition > i) {
								mPosition = mPosition - 1;
							}
						}
						mOrders.remove(bean);
						mScrollBarLayout.setData(mOrders);
						mScrollBarLayout.next(mPosition);
						i--;
					}
				}
				if (mOrders.size() > 0) {
					ServiceOrder bean = mOrders.get(mPosition);
					int state = bean.getStateId();
					long miao = bean.getStamp() + COUNT_DOWN_TIME
							- new Date().getTime();
					if (1 != state) {
						mScrollBarLayout.setImageVisible(View.VISIBLE);
						mScrollBarLayout.setTime(TimeRender.getScrollTime(miao));
					} else {
						mScrollBarLayout.setImageVisible(View.GONE);
						mScrollBarLayout.setTime("待确认");
					}
				} else {
					mScrollBarLayout.setVisibility(View.GONE);
					mTimeBarLayout.setVisibility(View.GONE);
				}
				if (isContinue && mOrders.size() > 0) {
					Message _msg = mHandler.obtainMessage(1); // 每秒走一帧
					mHandler.sendMessageDelayed(_msg, 1000);
				}
				break;
			case 2:
				mPosition = (Integer) msg.obj;
				if (mPosition > mOrders.size() - 1) {
					mPosition = 0;
				}
				if (mOrders.size() > 1) {
					ServiceOrder bean = mOrders.get(mPosition);
					if (!mIsFirst) {
						mScrollBarLayout.next(mPosition);
					} else {
						mScrollBarLayout.setCode(bean.getCode());
						mScrollBarLayout.setName(bean.getServiceName());
						int state = bean.getStateId();
						if (1 != state) {
							mScrollBarLayout.setImageVisible(View.VISIBLE);
							mScrollBarLayout.setTime(TimeRender.getScrollTime((bean.getStamp() + COUNT_DOWN_TIME - new Date()
									.getTime())));
						} else {
							mScrollBarLayout.setImageVisible(View.GONE);
							mScrollBarLayout.setTime("待确认");
						}
					}
					mIsFirst = false;
					Message _msg = mHandler.obtainMessage(2);
					_msg.obj = (mPosition + 1) % mOrders.size();
					mHandler.sendMessageDelayed(_msg, SCROOL_TIME);
				}
				break;
			case 3:
				if (mBuyingGoods != null) {
					long endTime = TimeRender.stringTime2long(mBuyingGoods
							.getLimitEndTime());
					long nowTime = System.currentTimeMillis();
					long interval = endTime - nowTime;
					if (interval > 0) {
						int day = TimeRender.getDay(interval);
						int hour = TimeRender.getHour(interval);
						int minute = TimeRender.getMinute(interval);
						int second = TimeRender.getSecond(interval);
						if (day > 0) {
							mTvDay.setVisibility(View.VISIBLE);
							mTvDay.setText("(" + day
									+ getString(R.string.tian) + ")");
						} else {
							mTvDay.setVisibility(View.GONE);
						}
						mTvHour.setText((hour < 10 ? "0" : "") + hour + "");
						mTvMinute.setText((minute < 10 ? "0" : "") + minute
								+ "");
						mTvSecond.setText((second < 10 ? "0" : "") + second
								+ "");
						Message msg2 = mHandler.obtainMessage(3);
						mHandler.sendMessageDelayed(msg2, 1000);
					} else {
						if (null != mGoodsHelper)
							mGoodsHelper.load();
					}
				}
				break;
			case 4:
				if (mTeamBuyGoods != null) {
					long endTime = TimeRender.stringTime2long(mTeamBuyGoods
							.getLimitEndTime());
					long nowTime = System.currentTimeMillis();
					long interval = endTime - nowTime;
					if (interval > 0) {
						int day = TimeRender.getDay(interval);
						int hour = TimeRender.getHour(interval);
						int minute = TimeRender.getMinute(interval);
						int second = TimeRender.getSecond(interval);
						if (day > 0) {
							mTeamDay.setVisibility(View.VISIBLE);
							mTeamDay.setText("(" + day
									+ PublicFunction.getResString(R.string.tian) + ")");
						} else {
							mTeamDay.setVisibility(View.GONE);
						}
						mTeamHour.setText((hour < 10 ? "0" : "") + hour + "");
						mTeamMinute.setText((minute < 10 ? "0" : "") + minute
								+ "");
						mTeamSecond.setText((second < 10 ? "0" : "") + second
								+ "");
						Message msg2 = mHandler.obtainMessage(4);
						mHandler.sendMessageDelayed(msg2, 1000);
					} else {
						if (null != mGoodsHelper)
							mGoodsHelper.load();
					}
				}
				break;

			}
			super.handleMessage(msg);
		}
	};
	private TextView mTeamDay;
	private TextView mTeamHour;
	private TextView mTeamMinute;
	private TextView mTeamSecond;
	private ArrayList<goodsBeans> mJPGoodsTemp;
	private BaseAdapter mBusinessAdapter;
	private ArrayList<Goods> mTeamBuyingGoods;
	private ArrayList<goodsBeans> mJPGoods;

	public HomeFragNew() {
	}

	public HomeFragNew(Activity act, Context context) {
		super(act, context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.home_page_new, null);
			init(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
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
		int[] screenSize = PublicFunction.getScreenSize(getActivity());
		mUserAccount = PublicFunction.getPrefString("userAccount", "");
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		if (null == mContext) {
			mContext = getActivity();
		}
		mOrders = new ArrayList<ServiceOrder>();
		mJPGoods = new ArrayList<goodsBeans>();
		mJPGoodsTemp = new ArrayList<goodsBeans>();
		mTeamBuyingGoods = new ArrayList<Goods>();
		String project = PublicFunction.getPrefString("default_project_name",
				getString(R.string.home_page));
		view.findViewById(R.id.leftLayout).setVisibility(View.GONE);
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
		mTvTitle.setText(project);
		ImageView titleImage = (ImageView) view.findViewById(R.id.titleImage);
		titleImage.setVisibility(View.VISIBLE);
		mItemTextView = (TextView) view.findViewById(R.id.item_text);

		mScrollBarLayout = (ScrollBarLayout) view.findViewById(R.id.scroll_bar);
		mScrollBarLayout.setOnScrollBarClick(this);
		mTimeBarLayout = (LinearLayout) view.findViewById(R.id.time_bar);
		mTimeBarLayout.setVisibility(View.GONE);
		framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenSize[0], screenSize[0] * 2 / 5);
		framelayout.setLayoutParams(lp);
		framelayout.setBackgroundResource(R.drawable.homefrgnew_default);
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		mBtnMsgNumText = (TextView) view.findViewById(R.id.count);
		mMsgNumBackground = mBtnMsgNumText.getBackground();
		mMsgNumTextColor = mBtnMsgNumText.getCurrentTextColor();
		view.findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);

		((ImageView) view.findViewById(R.id.imageRight))
				.setBackgroundResource(R.drawable.right_selector_mail);
		indic = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
		indic.setVisibility(View.GONE);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000);
		viewFlow.startAutoFlowTimer();
		mTopGridView = (OGridView) view.findViewById(R.id.topGridview);
		mTopGridView.setOnItemClickListener(this);
		mButtomGridView = (OGridView) view.findViewById(R.id.buttomGridview);
		mButtomGridView.setOnItemClickListener(this);

		if (mTopGridView != null) {
			mTopAdapter = new ServiceHomeAdapter(mBMGoodsList, mContext);
			mTopGridView.setAdapter(mTopAdapter);
			mTopGridView.setOnItemClickListener(this);
		}

		mHardwareGridView = (OGridView) view
				.findViewById(R.id.hardwareGridview);
		mHardwaredapter = new MyGoodsGridviewAdapter(mJPGoods);
		mHardwareGridView.setAdapter(mHardwaredapter);
		mHardwareGridView.setOnItemClickListener(this);
		mBoutiqueGridView = (OGridView) view
				.findViewById(R.id.boutiqueGridview);
		mBoutiqueGridView.setAdapter(mBoutiquedapter);
		if (null == receiver) {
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
		mConvenientLayout = (LinearLayout) view
				.findViewById(R.id.convenient_layout);
		mConvenientLayout.setOnClickListener(this);
		mBuyingLayout = (LinearLayout) view.findViewById(R.id.buying_layout);
		mBuyingLayout.setOnClickListener(this);

		mBoutiqueLayout = (LinearLayout) view
				.findViewById(R.id.boutique_layout);
		mBoutiqueLayout.setOnClickListener(this);
		mBoutiqueParentLayout = (LinearLayout) view
				.findViewById(R.id.boutique_parent_layout);
		mBuyingParentLayout = (LinearLayout) view
				.findViewById(R.id.buying_parent_layout);
		mBuyingParentLayout.setVisibility(View.GONE);
		teambuying_parent_layout = (LinearLayout) view
				.findViewById(R.id.teambuying_parent_layout);
		mTeamBuyingLayout = (LinearLayout) view
				.findViewById(R.id.teambuying_layout);
		mTeamBuyingLayout.setOnClickListener(this);
		mTeamBuyingContentLayout = (LinearLayout) view
				.findViewById(R.id.teambuyingContentLayout);
		mTeamBuyingContentLayout.setOnClickListener(this);
		mIeamBuyingImage = (ImageView) mTeamBuyingContentLayout
				.findViewById(R.id.buyingImage);
		mIeamBuyingTitle = (TextView) mTeamBuyingContentLayout
				.findViewById(R.id.buying_first_title);
		mTeamDay = (TextView) mTeamBuyingContentLayout.findViewById(R.id.day);
		mTeamHour = (TextView) mTeamBuyingContentLayout.findViewById(R.id.hour);
		mTeamMinute = (TextView) mTeamBuyingContentLayout
				.findViewById(R.id.minute);
		mTeamSecond = (TextView) mTeamBuyingContentLayout
				.findViewById(R.id.second);
		mTvBuyingTitle = (TextView) view.findViewById(R.id.buying_first_title);
		mIvBuyingImage = (ImageView) view.findViewById(R.id.buyingImage);
		mGoodsHelper = HomeGoodsHelper.getInstance();
		mBuyingContentLayout = (LinearLayout) view
				.findViewById(R.id.buyingContentLayout);
		mBuyingContentLayout.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pScrollView);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mTvDay = (TextView) view.findViewById(R.id.day);
		mTvHour = (TextView) view.findViewById(R.id.hour);
		mTvMinute = (TextView) view.findViewById(R.id.minute);
		mTvSecond = (TextView) view.findViewById(R.id.second);
		playlist = (OListView) view.findViewById(R.id.play_and_eat);
		playlist.setOnItemClickListener(this);
		playlist.setDivider(getResources().getDrawable(R.color.light_gray));
		playlist.setDividerHeight(1);
		mBusinesses = new ArrayList<AroundBusiness>();
		playlist.setAdapter(mBusinessAdapter = new BusinessAdapter(mContext,
				mBusinesses));
		mAllBuying = (LinearLayout) view
				.findViewById(R.id.all_buyingContentLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenSize[0], screenSize[0] * 5
				/ 9);
		mAllBuying.setLayoutParams(params);
		
		mIvxianshigou =  (ImageView) view.findViewById(R.id.iv_xianshigou);
		mIvxianshigou.setOnClickListener(this);
		
		mIvdaojiafuwu = (ImageView) view.findViewById(R.id.iv_daojiafuwu);
		mIvdaojiafuwu.setOnClickListener(this);
		
		mIvtuangou = (ImageView) view.findViewById(R.id.iv_tuangou);
		mIvtuangou.setOnClickListener(this);
		
		//回民馆入口
		mFlHuimin  = (FrameLayout) view.findViewById(R.id.fl_huimin);
		mFlHuimin .setOnClickListener(this);
		
		LinearLayout vSlide = (LinearLayout) view.findViewById(R.id.v_slide);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(PublicFunction.dip2px(getActivity(), (float) 0.5), screenSize[0] * 5
				/ 18);
		vSlide.setLayoutParams(para);
	}

	@SuppressLint("NewApi")
	private void refreshData() {
		mItemTextView
				.setText(getString(R.string.today_is)
						+ TimeRender.getCustomDate(getString(R.string.time_format)));

		RequestImageUrlThread mImageUrlThread = new RequestImageUrlThread();
		mImageUrlThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@SuppressLint("NewApi")
	private void loadMessageNumber() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				int count = 0;
				mUserAccount = PublicFunction.getPrefString("userAccount", "");
				Cursor cursor = mContext.getContentResolver().query(
						OProvider.CHAT_URI,
						null,
						"current_account = ? AND status = '0'",
						new String[] { mUserAccount }, null);
				if (cursor != null) {
					count = cursor.getCount();
					cursor.close();
				}
				return count;
			}

			protected void onPostExecute(Integer result) {
				if (result != null && result > 0) {
					mBtnMsgNumText.setText("" + result);
					mBtnMsgNumText.setVisibility(View.VISIBLE);
					if (result >= 10){
						mBtnMsgNumText.setBackground(getResources()
								.getDrawable(R.drawable.white_circle));
						mBtnMsgNumText.setTextColor(getResources().getColor(R.color.red));
						} else {
						mBtnMsgNumText.setBackground(mMsgNumBackground);
						mBtnMsgNumText.setTextColor(mMsgNumTextColor);
						}
				} else {
					mBtnMsgNumText.setVisibility(View.GONE);
				}
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("home onDestroy");
		if(mXmppHelper!=null){
			mXmppHelper.unRegisterConnectionStatusCallback();
		}
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
		}
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
		loadMessageNumber();
		if (viewFlow != null) {
			viewFlow.startAutoFlowTimer();
		}
	}

	public void unregisterListener() {// 取消注册广播
		mContext.unregisterReceiver(mScreenReceiver);
	}

	private void registerListener() {// 注册广播
		Log.i("registerListener()");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);// 开屏广播
		filter.addAction(Intent.ACTION_SCREEN_OFF);// 锁屏广播
		filter.addAction(Intent.ACTION_USER_PRESENT);// 解锁广播
		mContext.registerReceiver(mScreenReceiver, filter);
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
				} else {
					if (mXmppHelper != null) {
						mXmppHelper.login();
					}
				}
			} else if ("refresh_permission".equals(action)) {
				mTopAdapter.notifyDataSetChanged();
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

	@Override
	public void connectionStatusChanged(int connectedState) {
		switch (connectedState) {
		case 0:
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == -100) { // 验证登录
			if (requestCode == 0) {
				String project = PublicFunction.getPrefString(
						"default_project_name",
						getString(R.string.home_page));
				mTvTitle.setText(project);
			} else if (requestCode == 1) {
				Intent intent = new Intent(mContext, OrderActivity.class);
				intent.putExtra("mIsBtnRightHide", false);
				startActivityForResult(intent, 2);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mTopGridView) {
			goodsBeans service = (goodsBeans) parent.getAdapter().getItem(
					position);
			if (!PublicFunction.isStringNullOrEmpty(service.getGoodsId())) {
				Intent intent = new Intent();
				intent.putExtra("service", service.getGoodsId());
				intent.setClass(mContext, ServiceDetailActivity.class);
				startActivity(intent);
			}
		} else if (parent == mButtomGridView) {
			Intent intent = new Intent(mContext, GoodsListActivity.class);
			startActivity(intent);
		} else if (parent == mHardwareGridView) {
			goodsBeans goods = (goodsBeans) parent.getAdapter().getItem(position);
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("extra_prefix", goods.getGoodsId());
			startActivityForResult(intent, 1);
		} else if (parent == playlist) {
			AroundBusiness ab = (AroundBusiness) parent.getAdapter().getItem(
					position);
			Intent intent = new Intent();
			intent.setClass(mContext, AroundBusinessDetailActivity.class);
			intent.putExtra("extra_prefix",
					ab.getBusinessId());
			startActivity(intent);
		}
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
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.fl_huimin: { //回民馆
			Intent intent1 = new Intent();  
			intent1.setClass(mContext, GoodsRecommendActivity.class);
			startActivity(intent1);
			break;
		}

		case R.id.iv_xianshigou: { //限时购
			
			Intent intent2 = new Intent();
			intent2.setClass(mContext, HuiminActivity.class);
			intent2.putExtra("is_limit_buying", true);
			intent2.putExtra("moduleType", "3");
			startActivity(intent2);
			break;
		}

		case R.id.iv_tuangou: { //团购 
			Intent intent3 = new Intent();
			intent3.setClass(mContext, TeamBuyingGoodsListActivity.class);
			startActivity(intent3);
			
			break;
		}
			//到家服务 
		case R.id.iv_daojiafuwu: {
			Intent intent4 = new Intent();
			intent4.setClass(mContext, BackHomeActivity.class);
			startActivity(intent4);
			break;
		}
			
			
		case R.id.convenient_layout: //便民
			intent.setClass(mContext, BackHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.buying_layout:
			intent.setClass(mContext, BuyingGoodsListActivity.class);
			startActivity(intent);
			break;
		case R.id.buyingContentLayout:
			if (mBuyingGoods != null
					&& !PublicFunction.isStringNullOrEmpty(mBuyingGoods.getGoodsId())) {
				Intent intent2 = new Intent();
				intent2.setClass(mContext, GoodsDetailActivity.class);
				intent2.putExtra("extra_prefix", mBuyingGoods.getGoodsId());
				startActivity(intent2);
			}
			break;
		case R.id.boutique_layout: { //热销精选
			Intent intent5 = new Intent();
			intent5.setClass(mContext, SearchActivity.class);
			intent5.putExtra("moduleType", "7");
			intent5.putExtra("category_id", "");
			intent5.putExtra("category_flag", "");
			intent5.putExtra("comeFrom", "home");
			startActivity(intent5);
			break;
		}

		case R.id.teambuying_layout: //团购
			intent.setClass(mContext, TeamBuyingGoodsListActivity.class);
			startActivity(intent);
			break;
		case R.id.teambuyingContentLayout:
			if (mBuyingGoods != null
					&& !PublicFunction.isStringNullOrEmpty(mBuyingGoods
							.getGoodsId())) {
				Intent intent2 = new Intent();
				intent2.setClass(mContext, GoodsDetailActivity.class);
				intent2.putExtra("extra_prefix",
						mBuyingGoods.getGoodsId());
				startActivity(intent2);
			} else if (mTeamBuyGoods != null
					&& !PublicFunction.isStringNullOrEmpty(mTeamBuyGoods.getGoodsId())) {
				Intent intent3 = new Intent();
				intent3.setClass(mContext, TeamBuyingGoodDetailActivity.class);
				intent3.putExtra("goodsId", mTeamBuyGoods.getGoodsId());
				startActivity(intent3);
			}
			break;
		default:
			break;
		}
	}

	private void displayImage(String imageUrl, final ImageView full_image) {
		mImageLoader.displayImage(imageUrl, full_image, mOptions,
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
					}
				});
	}

	private class RequestImageUrlThread extends
			AsyncTask<Void, Void, List<HomeimageBean>> {
		@Override
		protected List<HomeimageBean> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String projectId = PublicFunction.getPrefString(
					"default_project_id", "");
			String url = "http://server.example/qpi/rest/"
					+ "goodsSlideInfo/slideList?projectId=" + projectId;
			Log.i("load image url:" + url);
			InputStream stream;
			try {
				stream = tool.getUrlDataOfGet(url, false);
				return tool.getHomePageUrlList(stream);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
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
				List<HomeimageBean> temp = new ArrayList<HomeimageBean>();
				temp.addAll(result);
				for (int i = 0; i < result.size(); i++) {
					if (PublicFunction.isStringNullOrEmpty(result.get(i).getPicPath())){
						temp.remove(result.get(i));
					}
				}
				mImages.clear();
				mImages.addAll(temp);
				if (null == mImageAdapter && mImages.size() > 0) {
					mImageAdapter = new CarouselAdapter(mContext, mImages);
					viewFlow.setAdapter(mImageAdapter);
					viewFlow.setmSideBuffer(mImages.size());
					framelayout
							.setBackgroundColor(Color.argb(0, 0, 0, 0));
					indic.setVisibility(View.VISIBLE);
				} else if (mImageAdapter != null && mImages.size() > 0) {
					mImageAdapter = new CarouselAdapter(mContext, mImages);
					viewFlow.setAdapter(mImageAdapter);
					viewFlow.setmSideBuffer(mImages.size());
				}
			}
		}
	}

	private class LoadEatePlayBusinessTask extends
			AsyncTask<Void, Void, Integer> {

		private List<AroundBusiness> serviceList;

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String projectId = PublicFunction.getPrefString(
					"default_project_id", "");
			String url = "http://server.example/qpi/rest/"
					+ "crmManageSellerInfo/manageSellerList?projectId="
					+ projectId + "&isSupermarket=0";
			Log.i("url:" + url);
			InputStream input;
			int rs = 0;
			try {
				input = tool.getUrlDataOfGet(url, false);
				serviceList = tool.getManageSellerList(input);
				if (serviceList != null && serviceList.size() > 0) {
					rs = 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				rs = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				rs = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				rs = 0;
			}
			return rs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			mPullToRefreshView.onFooterRefreshComplete();
			if (result == 1) {
				mBusinesses.clear();
				mBusinesses.addAll(serviceList);
				mBusinessAdapter.notifyDataSetChanged();

			}
		}
	}

	private class BusinessAdapter extends BaseAdapter {
		private List<AroundBusiness> list;
		private Context context;
		private DisplayImageOptions options;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public BusinessAdapter(Context context, List<AroundBusiness> list) {
			this.context = context;
			this.list = list;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		@Override
		public int getCount() {
			return list.size() == 0 ? 0 : list.size() < 2 ? 1 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.around_business_frament_item2, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.picture);
				holder.isVip = (ImageView) convertView.findViewById(R.id.isVip);
				holder.perConsumption = (TextView) convertView
						.findViewById(R.id.perConsumption);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.address = (TextView) convertView
						.findViewById(R.id.address_around);
				holder.btnCall = (Button) convertView.findViewById(R.id.btnCall);
				holder.mStarsLayout = (StarsLayout) convertView
						.findViewById(R.id.starLayout);
				holder.mLableLayout = (LinearLayout) convertView
						.findViewById(R.id.lable_layout);
				holder.isVerfied = (ImageView) convertView
						.findViewById(R.id.isVip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AroundBusiness around = list.get(position);
			holder.name.setText(around.getBusinessName());
			holder.perConsumption.setText("￥" + around.getPerConsumption() + "/"
					+ getString(R.string.people));
			holder.distance.setText("65km");
			holder.address.setText(around.getAddress());
			if (!PublicFunction.isStringNullOrEmpty(around.getIsVerified()) && around.getIsVerified().equals("1")) {
				holder.isVip.setVisibility(View.VISIBLE);
				holder.distance.setVisibility(View.VISIBLE);
			} else {
				holder.isVip.setVisibility(View.GONE);
				holder.distance.setVisibility(View.INVISIBLE);
				if(around.getIsVerified()!=null){
					if(around.getIsVerified().equals("0")){
						holder.isVerfied.setVisibility(View.INVISIBLE);
						}else if(around.getIsVerified().equals("1")){
							holder.isVerfied.setVisibility(View.VISIBLE);
						}
				}
			}
			String url = around.getImageUrl();
			if (!PublicFunction.isStringNullOrEmpty(url)) {
				displayImage("http://server.example/qpi/"
						+ PublicFunction.getThumbnailUrl(url), holder.picture);
			} else {
				imageLoader.cancelDisplayTask(holder.picture);
				holder.picture.setImageBitmap(null);
			}

			holder.btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PublicFunction.isStringNullOrEmpty(around.getPhone())) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + around.getPhone()));
						startActivity(intent);
					}

				}
			});
			holder.mStarsLayout.setScore(around.getScore());
			String lables = around.getLable();
			if (!PublicFunction.isStringNullOrEmpty(lables)) {
				holder.mLableLayout.removeAllViews();
				String[] services = lables.split("\\|");
				if (services.length > 0) {
					for (int i = 0; i < services.length; i++) {
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.support_service, null);
						TextView text = (TextView) view.findViewById(R.id.name);
						text.setText(services[i]);
						text.setTextSize(10);
						holder.mLableLayout.addView(view);
					}
				}
			} else {
				holder.mLableLayout.removeAllViews();
			}
			return convertView;
		}

		private void displayImage(String imageUrl, final ImageView image) {
			imageLoader.displayImage(imageUrl, image, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Log.i("onLoadingFailed imageUri:" + imageUri);
							ImageView imageView = (ImageView) view;
							if (null != imageView) {
								imageView
										.setBackgroundResource(R.drawable.zhongjian_seller_normal_display);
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

						}
					});
		}

		private class ViewHolder {
			private TextView name;
			private ImageView picture;
			private ImageView isVip,isVerfied;
			private TextView perConsumption;
			private TextView distance;
			private TextView address;
			private Button btnCall;
			private StarsLayout mStarsLayout;
			private LinearLayout mLableLayout;
			
		}
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				Log.i("监听到开屏！");
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				Log.i("监听到 锁屏！");
				PublicFunction.setPrefBoolean("isRunningForeground", false);
				if (null != mXmppHelper && mXmppHelper.isAuthenticated()) {// XMPP未断开连接
					Presence presence = new Presence(Presence.Type.unavailable);
					mXmppHelper.sendPacket(presence);
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				Log.i("监听到解锁！");
			}
		}
	}

	private class LoadJpGoodsThread extends AsyncTask<Void, Void, ArrayList<goodsBeans>> {
		@Override
		protected ArrayList<goodsBeans> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String projectId = PublicFunction.getPrefString(
					"default_project_id", "");
			String url = "http://server.example/qpi/rest/" + "goodsModuleInfo/getRecommendGoods?moduleType=7&projectId="
					+ projectId;
			ArrayList<goodsBeans> tempList = null;
			InputStream in;
			try {
				in = tool.getUrlDataOfGet(url, false);
				tempList = (ArrayList<goodsBeans>) tool.getHomeRecGoods(in);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return tempList;
		}

		@Override
		protected void onPostExecute(ArrayList<goodsBeans> result) {
			super.onPostExecute(result);
			if (null != result && result.size() > 0) {
				mJPGoods.clear();
				mJPGoods.addAll(result);
				mHardwaredapter.notifyDataSetChanged();
			}
		}
	}

	private class LoadBMGoodsThread extends
			AsyncTask<Void, Void, ArrayList<goodsBeans>> {

		@Override
		protected ArrayList<goodsBeans> doInBackground(Void... params) {
			ArrayList<goodsBeans> list = null;
			String projectId = PublicFunction.getPrefString(
					"default_project_id", "");
			String url = "http://server.example/qpi/rest/"
					+ "goodsModuleInfo/getHomepageService?projectId="
					+ projectId;
			ParseTool tool = new ParseTool();
			InputStream in;
			try {
				in = tool.getUrlDataOfGet(url, false);
				list = (ArrayList<goodsBeans>) tool.getHomeBMRecGoods(in);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<goodsBeans> result) {
			super.onPostExecute(result);
			if (null != result) {
				mBMGoodsList.clear();
				if (result.size() > 4) {
					int i = 0;
					for (goodsBeans goodsBeans : result) {
						if (i < 4) {
							mBMGoodsList.add(goodsBeans);
							i++;
						} else {
							break;
						}
					}
				} else {
					mBMGoodsList.addAll(result);
				}

				mTopAdapter.notifyDataSetChanged();
			}
		}

	}

	private class LoadTGGoodsThread extends
			AsyncTask<Void, Void, ArrayList<goodsBeans>> {

		@Override
		protected ArrayList<goodsBeans> doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String projectId = PublicFunction.getPrefString(
					"default_project_id", "");
			String url = "http://server.example/qpi/rest/" + "goodsModuleInfo/getRecommendGoods?moduleType=4&projectId="
					+ projectId;
			ArrayList<goodsBeans> tempList = null;
			InputStream in;
			try {
				in = tool.getUrlDataOfGet(url, false);
				tempList = (ArrayList<goodsBeans>) tool.getHomeRecGoods(in);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return tempList;
		}

		@Override
		protected void onPostExecute(ArrayList<goodsBeans> result) {
			super.onPostExecute(result);
			if (null != result) {
				if(result.size()==0){
					mTeamBuyingContentLayout.setVisibility(View.GONE);
				}else{
				mTeamBuyGoods = result.get(0);
				mIeamBuyingTitle.setText(mTeamBuyGoods.getGoodsName());
				displayImage("http://server.example/qpi/"
						+ mTeamBuyGoods.getGoodsUrl(), mIeamBuyingImage);
				long endTime = TimeRender.stringTime2long(mTeamBuyGoods.getLimitEndTime());
				long nowTime = System.currentTimeMillis();
				Log.e("endTime", "" + endTime);
				long interval = endTime - nowTime;
				Log.e("interval", "" + interval);
				if (interval > 0) {
					Message msg2 = mHandler.obtainMessage(4);
					mHandler.sendMessage(msg2);
				} else {
					mTeamDay.setVisibility(View.GONE);
				}
				}
			}
		}
	}

	private class MyGoodsGridviewAdapter extends GoodsGridviewAapter {
		public MyGoodsGridviewAdapter(List<goodsBeans> mGoodList) {
			super(mGoodList);
		}

		class ViewHolder {
			RelativeLayout rl_image;
			private ImageView iv_goodsPic;
			private TextView tv_good_name;
			private TextView tv_salePrice;
			private TextView tv_marketPrice;

			private TextView tv_saleCount;
			public RelativeLayout able_addcart_layout;
			public RelativeLayout unable_addcart_layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(HomeFragNew.this.mContext,
						R.layout.item_good_recommend, null);
				holder.tv_good_name = (TextView) convertView
						.findViewById(R.id.tv_good_name);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_good_name.getLayoutParams();
				lp.leftMargin = 3;
				holder.tv_good_name.setLayoutParams(lp);
				holder.rl_image = (RelativeLayout) convertView
						.findViewById(R.id.rl_image);
				holder.iv_goodsPic = (ImageView) convertView
						.findViewById(R.id.iv_goodsPic);
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						PublicFunction.getScreenSize(HomeFragNew.this.mContext)[0] * 8 / 27,
						PublicFunction.getScreenSize(HomeFragNew.this.mContext)[0] * 8 / 27);
				holder.rl_image.setLayoutParams(layoutparams); 
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						PublicFunction.getScreenSize(HomeFragNew.this.mContext)[0] * 8 / 27,
						PublicFunction.getScreenSize(HomeFragNew.this.mContext)[0] * 8 / 27);
				holder.iv_goodsPic.setLayoutParams(params);
				holder.able_addcart_layout = (RelativeLayout) convertView.findViewById(R.id.able_addcart_layout);
				holder.able_addcart_layout.setVisibility(View.GONE);
				holder.unable_addcart_layout = (RelativeLayout) convertView.findViewById(R.id.unable_addcart_layout);
				holder.unable_addcart_layout.setVisibility(View.VISIBLE);
				holder.tv_marketPrice = (TextView) convertView
						.findViewById(R.id.tv_marketPrice);
				holder.tv_marketPrice.setTextSize(10);
				holder.tv_salePrice = (TextView) convertView
						.findViewById(R.id.tv_salePrice);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.tv_salePrice.getLayoutParams();
				lp1.leftMargin = 3;
				holder.tv_salePrice.setTextSize(12);
				holder.tv_salePrice.setLayoutParams(lp1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final goodsBeans good = mGoodList.get(position);
			holder.tv_good_name.setText(good.getGoodsName());
			holder.tv_marketPrice.setText(String
					.valueOf(PublicFunction.isStringNullOrEmpty(good.getGoodsPrice()) ? 0
							: PublicFunction.round(
									Double.valueOf(good.getGoodsPrice()), 2)));
			holder.tv_marketPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.tv_salePrice.setText("￥"
					+ (PublicFunction.isStringNullOrEmpty(good.getGoodsActualPrice()) ? 0
							: PublicFunction.round(
									Double.valueOf(good.getGoodsActualPrice()),
									2)));
			String picUrl = "http://server.example/qpi/"
					+ good.getGoodsUrl();
			if (good.getGoodsUrl() != null && !"".equals(good.getGoodsUrl())) {
				displayImage(picUrl, holder.iv_goodsPic);
			} else {
				mImageLoader.cancelDisplayTask(holder.iv_goodsPic);
				holder.iv_goodsPic.setImageDrawable(null);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeFragNew.this.mContext,
							GoodsDetailActivity.class);
					intent.putExtra("extra_prefix", good.getGoodsId());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (null != mGoodsHelper)
			mGoodsHelper.load();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		LoadEatePlayBusinessTask task = new LoadEatePlayBusinessTask();
		task.execute();
	}
}
