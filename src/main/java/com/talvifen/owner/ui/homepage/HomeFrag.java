/*
 * Builds the home page: a title taken from the saved project name, a grid of eight service cells
 * read from a content provider, and a scroll bar that cycles through recent service orders with an
 * eight-hour countdown. Each onResume calls refreshData, which runs LoadServiceThread in the
 * background. Its onPostExecute merges the results into mServices and mOrders and posts two
 * message types to mHandler. Message 1 runs a once-a-second countdown that drops expired orders,
 * and message 2 rotates the shown order every three seconds. Both messages share mPosition as the
 * index of the shown order. init also registers a broadcast receiver and an XMPP connection
 * callback that drive re-login, and onDestroy removes both.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.talvifen.android.widget.CircleFlowIndicator;
import com.talvifen.android.widget.ViewFlow;
import com.talvifen.model.Service;
import com.talvifen.model.ServiceOrder;
import com.talvifen.openfire.IConnectionStatusCallback;
import com.talvifen.openfire.XMPPHelper;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.CommunityActivity;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.me.OrderActivity;
import com.talvifen.owner.ui.message.ChatActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.TimeRender;
import com.talvifen.view.OGridView;
import com.talvifen.view.ScrollBarLayout;
import com.talvifen.viewpager.CircleIndicator;
import com.talvifen.viewpager.CircleViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * Serves as the click listener for both grids, the title and the phone button, as the XMPP
 * connection-status callback, and as the listener for taps on the order scroll bar.
 */
public class HomeFrag extends BaseFrag implements AdapterView.OnItemClickListener,
		View.OnClickListener, IConnectionStatusCallback,
		ScrollBarLayout.OnScrollBarListener {

	private Button mBtnRight;
	private Button mBtnTextRight;
	private TextView mTvTitle;
	private TextView mItemTextView;
	private ImageView mTitleImageLeft;
	private OGridView mTopGridView;
	private OGridView mButtomGridView;
	/**
	 * Kept across view re-creation so onCreateView inflates the layout only once.
	 */
	private View rootView;
	private BaseAdapter mTopAdapter;

	/**
	 * Orders shown in the scroll bar. Each refresh merges into this list rather than replacing it,
	 * and only handler case 1 removes entries.
	 */
	private List<ServiceOrder> mOrders;
	/**
	 * Backing list handed by reference to mTopAdapter. onPostExecute refills it in place, so the
	 * adapter sees new data without being rebuilt.
	 */
	private ArrayList<Service> mServices;
	private ScrollBarLayout mScrollBarLayout;
	private LinearLayout mTimeBarLayout;

	private CircleFlowIndicator indic;
	private CircleIndicator mCircleIndicator;
	private CircleViewPager mCircleViewPager;
	private ViewFlow viewFlow;
	private List<View> views;
	private int[] imgIds = { R.drawable.nsdk_drawable_rg_ic_turn_right_back_s,
			R.drawable.nsdk_drawable_rg_ic_turn_right_back_s, R.drawable.nsdk_drawable_rg_ic_turn_right_back_s };
	
	private XMPPHelper mXmppHelper;
	private MainReceiver receiver;
	private ScreenBroadcastReceiver mScreenReceiver;
	// 订单倒计时时长（毫秒，8 小时）
	public static final int COUNT_DOWN_TIME = 8 * 60 * 60 * 1000;
	/**
	 * Index into mOrders of the order the scroll bar shows. Case 2 sets it, and case 1 shifts it
	 * when earlier orders are removed.
	 */
	private int mPosition = 0;
	/**
	 * Delay in milliseconds between scroll-bar rotations posted by case 2.
	 */
	private final int SCROOL_TIME = 3000;
	/**
	 * True until the first rotation message. That message fills the bar's fields directly, and
	 * later ones call next().
	 */
	private boolean mIsFirst = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still be attached to a previous container. A view can have only one
		// parent, so it is detached below before being returned.
		if (rootView == null) {
			rootView = inflater.inflate(com.velmetec.xjwyowner.R.layout.home_page, null);
		}
		// Runs on every onCreateView, even when rootView is reused. It re-finds the views and
		// builds new mOrders and mServices lists and a new adapter.
		init(rootView);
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

	/**
	 * 初始化视图、广播接收器和 XMPP 连接
	 */
	private void init(View view) {
		// Fresh lists are created here. The ServiceAdapter created below receives this mServices
		// instance.
		mOrders = new ArrayList<ServiceOrder>();
		mServices = new ArrayList<Service>();

		// Drawable ids for ImageAdapter. It cycles through them by position modulo the list size.
		mids = new ArrayList<Integer>();
		mids.add(R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);
		mids.add(R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);
		mids.add(R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);
		// Falls back to the home_page string when no project name is saved. onActivityResult
		// re-reads the same key after the community picker returns.
		String projectName = PublicFunction.getPrefString("default_project_name",getString(com.velmetec.xjwyowner.R.string.home_page));
		mTvTitle = (TextView) view.findViewById(com.velmetec.xjwyowner.R.id.tvTitle);
		mTvTitle.setText(projectName);
		mTvTitle.setOnClickListener(this);
		mItemTextView = (TextView) view.findViewById(com.velmetec.xjwyowner.R.id.item_text);
		mTitleImageLeft = (ImageView) view.findViewById(com.velmetec.xjwyowner.R.id.titleImageLeft);
		mTitleImageLeft.setVisibility(View.VISIBLE);
		mBtnRight = (Button) view.findViewById(com.velmetec.xjwyowner.R.id.btnRight);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setBackgroundResource(com.velmetec.xjwyowner.R.drawable.telephone);
		mBtnRight.setOnClickListener(this);
		mScrollBarLayout = (ScrollBarLayout) view.findViewById(com.velmetec.xjwyowner.R.id.scroll_bar);
		mScrollBarLayout.setOnScrollBarClick(this);
		mTimeBarLayout = (LinearLayout) view.findViewById(com.velmetec.xjwyowner.R.id.time_bar);

		mTopGridView = (OGridView) view.findViewById(com.velmetec.xjwyowner.R.id.topGridview);
		mTopGridView.setOnItemClickListener(this);
		
		mButtomGridView = (OGridView) view.findViewById(com.velmetec.xjwyowner.R.id.buttomGridview);
		mButtomGridView.setOnItemClickListener(this);

		// The adapter shares mServices, which is still empty here. The first visible content
		// arrives when LoadServiceThread finishes.
		if (mTopGridView != null) {
			mTopAdapter = new ServiceAdapter(mServices, getActivity());
			mTopGridView.setAdapter(mTopAdapter);
			mTopGridView.setOnItemClickListener(this);
		}

		// The instance is reused once created, so the unregisterReceiver call in onDestroy targets
		// the receiver that was registered.
		if (receiver == null) {
			receiver = new MainReceiver();
		}
		
		// This receiver only listens once registerListener has been called, and unregisterListener
		// must not run before that.
		mScreenReceiver = new ScreenBroadcastReceiver();
		
		// MainReceiver acts only on to_login_without_receipt, to_login_error_close and
		// refresh_permission. The other three actions are delivered but ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("chatmessage");
		filter.addAction("to_login_without_receipt");
		filter.addAction("to_login_error_close");
		filter.addAction("avater_change");
		filter.addAction("load_vcard_done");
		filter.addAction("refresh_permission");
		getActivity().registerReceiver(receiver,filter);
		
		mXmppHelper = XMPPHelper.getInstance();
		mXmppHelper.registerConnectionStatusCallback(this);
		
		// Starts a login only when the shared XMPP session is not already authenticated.
		if (!mXmppHelper.isAuthenticated()) {
			mXmppHelper.login();
		}
	}
	
	@SuppressLint("NewApi")
	private void refreshData() {
		mItemTextView.setText(getString(com.velmetec.xjwyowner.R.string.today_is)+TimeRender.getCustomDate(getString(com.velmetec.xjwyowner.R.string.time_format)));
		LoadServiceThread task = new LoadServiceThread();
		// Runs on the thread pool instead of the default serial executor, so this load is not
		// queued behind other AsyncTasks. That executor needs API 11, which is why the lint check
		// is suppressed.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("home onDestroy");
		// Undoes the callback and receiver registration done in init.
		if (mXmppHelper!=null) {
			mXmppHelper.unRegisterConnectionStatusCallback();
		}
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the countdown and rotation loops while paused. The refresh in onResume restarts
		// them through onPostExecute.
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}
	
	public void unregisterListener(){
		getActivity().unregisterReceiver(mScreenReceiver);
	}
	
	/**
	 * Watches screen on, screen off and unlock. Only screen off has an effect, in
	 * ScreenBroadcastReceiver.
	 */
	private void registerListener(){
		Log.i("registerListener()");
		IntentFilter filter = new IntentFilter();  
        filter.addAction("android.intent.action.SCREEN_ON");  
        filter.addAction("android.intent.action.SCREEN_OFF");  
        filter.addAction("android.intent.action.USER_PRESENT");  
        getActivity().registerReceiver(mScreenReceiver, filter);  
	}

	@Override
	public void connectionStatusChanged(int connectedState) {
		// Every state reaches default and returns, so connection changes cause no action here.
		switch (connectedState) {
		default:
			return;
		}
	}
	
	private class MainReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =  intent.getAction();
			
			// Re-logs in without checking the current session.
			if("to_login_without_receipt".equals(action)){
				Log.i("RecentContactActivity 接收到需要重连广播 :to_login_without_receipt");
				if(mXmppHelper!=null){
					mXmppHelper.login();
				}
			} else if("to_login_error_close".equals(action)){
				Log.i("RecentContactActivity 接收到需要重连广播:to_login_error_close");
				// Skips the login when the session is already authenticated.
				if(mXmppHelper.isAuthenticated()){
					Log.i("RecentContactActivity 已经连着，不需重连");
				}else{
					if(mXmppHelper!=null){
						mXmppHelper.login();
					}
				}
			} else if("refresh_permission".equals(action)) {
				// Redraws the service grid from the current mServices without reloading it.
				mTopAdapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// The phone button opens the chat screen. The title opens the community picker with
		// request code 0, whose result updates the title.
		if (v == mBtnRight) {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			startActivity(intent);
		} else if (v == mTvTitle) {
			Intent intent = new Intent(getActivity(), CommunityActivity.class);
			startActivityForResult(intent, 0);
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
				// Marks the app as no longer in the foreground and, if logged in, sends an
				// unavailable presence so contacts see the user as offline.
				PublicFunction.setPrefBoolean("isRunningForeground", false);
				if (mXmppHelper!=null&&mXmppHelper.isAuthenticated()) {
					Presence presence = new Presence(Presence.Type.unavailable);  
					mXmppHelper.sendPacket(presence); 
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				Log.i("监听到解锁！");
			}
		}
	}

	private List<Integer> mids;
	private ImageAdapter mImageAdapter;
	/**
	 * Reports Integer.MAX_VALUE items so the pager can scroll endlessly. getView maps any position
	 * onto mIds modulo its size, so with 3 ids position 7 shows mIds.get(1).
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<Integer> mIds;

		public ImageAdapter(Context context, List<Integer> ids) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mIds = ids;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(com.velmetec.xjwyowner.R.layout.image_item, null);
			}

			((ImageView) convertView.findViewById(com.velmetec.xjwyowner.R.id.imgView)).setImageResource(mIds.get(position % mIds.size()));
			// A new listener is set on each bind so the toast reports the position being bound,
			// not the one the recycled view first had.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCustomToast("position:" + position);
				}
			});

			return convertView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code -100 is handled. For request 0, from the community picker, the title is
		// reloaded. For request 1, from the login started by OnScrollBarClick, the order list
		// opens next with request code 2.
		if (resultCode == -100) {
			if (requestCode == 0) {
				String projectName = PublicFunction.getPrefString("default_project_name", getString(com.velmetec.xjwyowner.R.string.home_page));
				mTvTitle.setText(projectName);
			} else if (requestCode == 1) {
				Intent intent = new Intent(getActivity(), OrderActivity.class);
				intent.putExtra("mIsBtnRightHide", false);
				startActivityForResult(intent, 2);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The lookup uses mServices for either grid, but only the top grid's branch uses the
		// service.
		Service service = mServices.get(position);
		if (parent == mTopGridView) {
			// 显示更多按钮
			if (service.isMore()) {
				// The "more" cell added by LoadServiceThread opens the full service list.
				Intent intent = new Intent(getActivity(), MoreServiceActivity.class);
				startActivity(intent);
			}else{// 空服务不跳转
				// Filler cells padded in by LoadServiceThread have no id, so they do nothing when
				// tapped.
				if (!PublicFunction.isStringNullOrEmpty(service.getId())) {
					Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
					intent.putExtra("service", service.getId());
					startActivity(intent);
				}
			}
		}else if(parent == mButtomGridView) {
			Intent intent = new Intent(getActivity(), GoodsListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Reads services and orders into lists owned by the task on the background thread.
	 * onPostExecute copies them into the fragment's lists on the main thread, so the background
	 * thread never touches mServices or mOrders.
	 */
	private class LoadServiceThread extends AsyncTask<Void, Void, Void> {

		private final ArrayList<Service> mLoadedServices = new ArrayList<Service>();
		private final List<ServiceOrder> mLoadedOrders = new ArrayList<ServiceOrder>();

		@Override
		protected Void doInBackground(Void... params) {

			// The fragment may already be detached when the task runs. Returning early leaves both
			// lists empty.
			Activity activity = getActivity();
			if (activity == null) {
				return null;
			}
			Cursor cursor = activity.getContentResolver().query(
					OProvider.HOME_SERVICE_URI, null, null, null, null);
			mLoadedServices.removeAll(mLoadedServices);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Keeps at most seven provider rows, but the loop still walks the cursor to
					// the end. The "more" cell then makes eight at most.
					if (mLoadedServices.size() < 7) {
						Service service = new Service();
						service.setName(cursor.getString(cursor.getColumnIndex("service_name")));
						service.setId(cursor.getString(cursor.getColumnIndex("service_id")));
						service.setCode(cursor.getString(cursor.getColumnIndex("service_code")));
						mLoadedServices.add(service);
					}
					cursor.moveToNext();
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				Service service = new Service();
				service.setMore(true);
				service.setName(activity.getString(com.velmetec.xjwyowner.R.string.more));
				service.setDrawable(com.velmetec.xjwyowner.R.drawable.more);
				mLoadedServices.add(service);
				// Pads with blank services up to eight cells. For example, 3 rows plus "more"
				// makes 4, and 4 blanks are added. 10 rows give 7 plus "more", so no padding is
				// added. If the cursor is null, no cells at all are produced.
				if (mLoadedServices.size() < 8) {
					for (int i = mLoadedServices.size(); i < 8; i++) {
						Service service2 = new Service();
						mLoadedServices.add(service2);
					}
				}
			}

			// Selects orders stamped within the last eight hours or in state 1, whatever their
			// age. For example, at now = 100,000,000 the selection is "stamp > 71,200,000 OR state
			// = 1".
			String selection = "stamp > " + (new Date().getTime() - COUNT_DOWN_TIME) + " OR state = 1";
			cursor = activity.getContentResolver().query(OProvider.ORDER_URI, null, selection,	null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ServiceOrder order = new ServiceOrder();
					order.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
					order.setCode(cursor.getString(cursor.getColumnIndex("order_code")));
					order.setStateId(cursor.getInt(cursor.getColumnIndex("state")));
					order.setServiceName(cursor.getString(cursor.getColumnIndex("goods_name")));
					order.setStamp(cursor.getLong(cursor.getColumnIndex("stamp")));
					mLoadedOrders.add(order);
					cursor.moveToNext();
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The services loaded in the background are copied into mServices here on the main
			// thread, and the grid is refreshed.
			mServices.clear();
			mServices.addAll(mLoadedServices);
			mTopAdapter.notifyDataSetChanged();
			// New orders are appended, and known ones only get their state updated. Orders missing
			// from this load stay in mOrders until handler case 1 removes them.
			for (ServiceOrder order : mLoadedOrders) {
				if (!mOrders.contains(order)) {
					mOrders.add(order);
				}else{
					int index = mOrders.indexOf(order);
					if (index!=-1&&index<mOrders.size()) {
						ServiceOrder o = mOrders.get(index);
						if (o.getStateId()!=order.getStateId()) {
							o.setStateId(order.getStateId());
							mOrders.set(index, o);
						}
					}
				}
			}
			// Message 1 starts the countdown. Message 2 with index 0 starts the rotation, but only
			// when there are at least two orders to cycle.
			if (mOrders.size()>0) {
				mScrollBarLayout.setVisibility(View.VISIBLE);
				mTimeBarLayout.setVisibility(View.GONE);
				
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessage(message);
				if (mOrders.size()>1) {
					Message message2 = mHandler.obtainMessage(2);
					message2.obj = 0;//设置 mPosition位置
					mHandler.sendMessage(message2);
				}
				mScrollBarLayout.setData(mOrders);
			}else{
				mScrollBarLayout.setVisibility(View.GONE);
				mTimeBarLayout.setVisibility(View.VISIBLE);
			}
			Log.i("mOrders.size()"+mOrders.size());
		}
	}
	
	/**
	 * Binds Service cells using the view-holder pattern, and greys out blank filler cells.
	 */
	private class ServiceAdapter extends BaseAdapter {

		ArrayList<Service> mData = null;
		Context mContext;

		public ServiceAdapter(ArrayList<Service> data, Context context) {
			mData = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is allocated on every call, but for a recycled view it is replaced by
			// the one stored in the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(com.velmetec.xjwyowner.R.layout.grid_list_item, null);
				holder.textView = (TextView) convertView.findViewById(com.velmetec.xjwyowner.R.id.item_text);
				holder.imageView = (ImageView) convertView.findViewById(com.velmetec.xjwyowner.R.id.item_image);
				holder.topDivider = (TextView) convertView.findViewById(com.velmetec.xjwyowner.R.id.topDivider);
				holder.bottomDivider = (TextView) convertView.findViewById(com.velmetec.xjwyowner.R.id.bottomDivider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Service service = mData.get(position);
			holder.textView.setText(service.getName());
			holder.imageView.setBackgroundResource(service.getDrawable());
			// A cell with no id that is not the "more" cell is a filler, so it is disabled.
			if (PublicFunction.isStringNullOrEmpty(service.getId())
					&& !service.isMore()) {
				convertView.setEnabled(false);
			} else {
				convertView.setEnabled(true);
			}
			holder.topDivider.setVisibility(View.VISIBLE);
			holder.bottomDivider.setVisibility(View.VISIBLE);
			// Positions 0 to 3 hide the bottom divider and positions 4 to 7 hide the top one. Any
			// later position keeps both dividers.
			if (position < 4) {
				holder.bottomDivider.setVisibility(View.GONE);
			} else if (position < 8) {
				holder.topDivider.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			private TextView textView;
			private ImageView imageView;
			private TextView topDivider;
			private TextView bottomDivider;
		}

	}

	@Override
	public void OnScrollBarClick() {
		// With no saved account, this opens login with request 1, and onActivityResult later opens
		// the orders. Otherwise it opens the orders directly.
		String mUserAccount = PublicFunction.getPrefString("userAccount", "");
		if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("mIsBtnRightHide", false);
			startActivityForResult(intent, 2);
		}
	}
	
	final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://服务订单计时器检查并移除过期订单
				// Set when any order is still counting down. The one-second tick is re-posted only
				// in that case.
				boolean isContinue = false;
				for(int i=0;i<mOrders.size();i++){
					ServiceOrder bean1 = mOrders.get(i);
					// Remaining milliseconds until the deadline. A stamp 7h59m59s ago gives 1000
					// and keeps counting, while a stamp exactly eight hours ago gives 0.
					long miao = COUNT_DOWN_TIME + bean1.getStamp() - new Date().getTime();
					int state = bean1.getStateId();
					long diff = COUNT_DOWN_TIME + bean1.getStamp() - new Date().getTime();
					Log.i("bean1.getServiceName():"+bean1.getServiceName());
					Log.i("for state:"+state);
					Log.i("for 时间:"+diff/1000);
					// The condition reads as (under a second left and not state 1) or state 3. So
					// state-1 orders never expire here, and state-3 orders are removed at once.
					if (miao>=1000 && (bean1.getStateId() != 1)) {
						isContinue = true;
					}else if(miao < 1000 && (bean1.getStateId() != 1) || (bean1.getStateId() == 3)){
						// Keeps mPosition on the shown order. If the last order is removed while
						// it is shown, mPosition wraps to 0. If an earlier order is removed,
						// mPosition shifts down by one. If the shown order is removed and is not
						// last, mPosition now names the order that slid into its place.
						if (mPosition==mOrders.size()-1&&i==mOrders.size()-1) {
							mPosition=0;
						}else if(mPosition>i){
							mPosition--;
						}
						mOrders.remove(bean1);
						mScrollBarLayout.setData(mOrders);
						mScrollBarLayout.next(mPosition);
						// Revisits the same index, because removal shifted the next order into it.
						i--;
					}
				}
				
				// Refreshes the countdown text for the order currently shown. When no orders
				// remain, the plain date bar returns instead.
				if (mOrders.size()>0) {
					ServiceOrder bean = mOrders.get(mPosition);
					int state = bean.getStateId();
					long diff =  COUNT_DOWN_TIME +bean.getStamp() - new Date()
					.getTime();
					Log.i("state:"+state);
					Log.i("时间:"+diff/1000);
					// 待确认
					if (1 == state) {
						mScrollBarLayout.setImageVisible(View.GONE);
						mScrollBarLayout.setTime("待确认");
					// 其他状态显示倒计时
					} else {
						mScrollBarLayout.setImageVisible(View.VISIBLE);
						mScrollBarLayout.setTime(TimeRender.getScrollTime(diff));
					}
				}else{
					mScrollBarLayout.setVisibility(View.GONE);
					mTimeBarLayout.setVisibility(View.VISIBLE);
				}
				
				// For example, when every remaining order is in state 1, nothing counts down and
				// the tick stops.
				if (isContinue&&mOrders.size()>0) {
					Message message = mHandler.obtainMessage(1);
					mHandler.sendMessageDelayed(message, 1000);
				}
				
				break;

			case 2://服务滚动栏演示
				// msg.obj holds the boxed index to show. It resets to 0 when the list has shrunk
				// below it since the message was posted.
				mPosition = (Integer) msg.obj;

				if (mPosition > mOrders.size() - 1) {
					mPosition = 0;
				}
				// With fewer than two orders, the rotation is not re-posted and stops until the
				// next refresh.
				if (mOrders.size()>1) {
					ServiceOrder order2 = mOrders.get(mPosition);
					Log.i("滚动栏mPosition:"+mPosition);
					Log.i("滚动栏order2.getCode():"+order2.getCode());
					Log.i("滚动栏order2.getServiceName():"+order2.getServiceName());
					Log.i("滚动栏order2.getStamp():"+order2.getStamp());
					if (!mIsFirst) {
						mScrollBarLayout.next(mPosition);
					}else{
						mScrollBarLayout.setCode(order2.getCode());
						mScrollBarLayout.setName(order2.getServiceName());
						int state = order2.getStateId();
						// 待确认
						if (1 == state) {
							mScrollBarLayout.setImageVisible(View.GONE);
							mScrollBarLayout.setTime("待确认");
						// 其他状态显示倒计时
						} else {
							mScrollBarLayout.setImageVisible(View.VISIBLE);
							mScrollBarLayout.setTime(TimeRender.getScrollTime(order2.getStamp() + COUNT_DOWN_TIME - new Date().getTime()));
						}

					}
					mIsFirst = false;
					Message message = mHandler.obtainMessage(2);
					// Wraps to the start, so with 3 orders position 2 is followed by 0.
					message.obj = (mPosition+1)%(mOrders.size());
					mHandler.sendMessageDelayed(message, SCROOL_TIME);
				}
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
