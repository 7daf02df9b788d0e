/*
 * Shows the user's unfinished orders in a pull-to-refresh list, fetching pages of ten on a
 * background thread and passing each result to the main thread through a Handler, which merges,
 * sorts and redisplays them. Each row turns the order's goods string into sub-views and picks its
 * two buttons from the order's state text. Those buttons open payment or tracking, or show dialogs
 * that start confirm-receipt or cancel AsyncTasks. The page counter is shared state: it resets to
 * 1 on resume, on pull-down and after a successful confirm or cancel, grows on pull-up, and rolls
 * back when a later page fails.
 */
package com.talvifen.owner.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.Goods;
import com.talvifen.model.ServiceOrder;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.homepage.FastPaymentActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.SortComparator;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 我的订单--未完成订单
 */
@SuppressLint("ValidFragment")
public class UnfinishedOrderFrag extends BaseFrag implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Cached across onCreateView calls, so the list, adapter and listeners are built only once per
	 * fragment instance.
	 */
	private View rootView;

	private PullToRefreshListView mPListView;
	private ListView mListView;
	private BaseAdapter mAdapter;
	/**
	 * Message codes sent from LoadThread to mHandler; each maps to one branch of handleMessage.
	 */
	private final static int LOAD_SUCCESS = 258;
	private final static int LOAD_FAIL = 259;
	private final static int NOT_CONNECT_TO_SERVER = 260;
	/**
	 * Request code for the payment screen; onActivityResult does not act on it, so the list is
	 * refreshed by onResume instead.
	 */
	private final int REQ_TO_PAY = 261;
	private Context mContext;

	/**
	 * Read from preferences in init, falling back to an empty string, and placed unchanged into
	 * the order list URL.
	 */
	private String mUserId;
	/**
	 * The same list instance is given to the adapter, so it must be changed in place and never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<ServiceOrder> mServiceOrders;
	/**
	 * Staging list for a single page copied out of the handler message before it is merged into
	 * mServiceOrders.
	 */
	private List<ServiceOrder> mTempOrders;
	
	/**
	 * One-based page index for the next request; it is set on the main thread and read by
	 * LoadThread when it builds its URL.
	 */
	private int pageNum = 1;

	/**
	 * Shared by both tasks and used only to log how long a request took, in whole seconds.
	 */
	private long mRequestTime;

	/**
	 * 默认构造函数
	 */
	public UnfinishedOrderFrag() {
		mContext = getActivity();
	}

	@SuppressLint("ValidFragment")
	public UnfinishedOrderFrag(Activity activity, Context context) {
		super(activity, context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates, shows the loading dialog and runs init only on the first call; later calls
		// return the same view with its data intact.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_order_list, null);
			showLoadingDialog(getString(R.string.loading));
			init(rootView);
		}
		// A View can have only one parent, so the cached root is detached from its previous
		// container before being returned for reuse; otherwise adding it again would throw
		// IllegalStateException.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	private void init(View view) {
		mUserId = PublicFunction.getPrefString("userId", "");
		mServiceOrders = new ArrayList<ServiceOrder>();
		mTempOrders = new ArrayList<ServiceOrder>();
		mPListView = (PullToRefreshListView) view
				.findViewById(R.id.listView);
		mListView = mPListView.getRefreshableView();
		// Enables loading more when scrolling to the bottom, which is what triggers
		// onPullUpToRefresh.
		mPListView.setScrollLoadEnabled(true);
		mAdapter = new ServiceOrderAdapter(getActivity(), mServiceOrders);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(getResources().getDrawable(R.color.transparent));
		// Transparent 18-pixel gaps separate the order cards.
		mListView.setDividerHeight(18);
		mPListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to page 1 makes the handler clear the list before adding the
						// response.
						pageNum = 1;
						refreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Asks for the next page; the handler appends it, or steps pageNum back if
						// the request fails.
						pageNum++;
						refreshData();
					}
				});
	}
	
	/**
	 * Shows the loading dialog and starts a fresh thread on every call; the response comes back
	 * through mHandler, which also dismisses the dialog.
	 */
	public void refreshData() {
		showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
		new Thread(new LoadThread()).start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 each time the fragment resumes, including on return from the detail,
		// payment or tracking screens, so state changes made there appear in the list.
		pageNum = 1;
		refreshData();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Order types 1, 2, 3 and 7 open the goods detail screen with the "physical" flag, and
		// every other type opens the service detail screen; CancalOrderTask uses the same set to
		// choose its URL.
		ServiceOrder serviceOrder = (ServiceOrder) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent();
		if (serviceOrder.getOrderType() != 2
				&& serviceOrder.getOrderType() != 3
				&& serviceOrder.getOrderType() != 1
				&& serviceOrder.getOrderType() != 7) {
			intent.setClass(getActivity(), ServiceOrderDetailActivity.class);
		} else {
			intent.setClass(getActivity(), GoodsOrderDetailActivity.class);
			intent.putExtra("extra_prefix2", "physical");
		}
		intent.putExtra("extra_prefix", serviceOrder.getOrderId());
		startActivityForResult(intent, 0);
	}

	/**
	 * Draws one card per order from the shared list; the row index is stored on both buttons as
	 * the key back into that list.
	 */
	private class ServiceOrderAdapter extends BaseAdapter {

		private Context mContext;
		private List<ServiceOrder> mDatas;

		public ServiceOrderAdapter(Context context, List<ServiceOrder> datas) {
			mContext = context;
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates and looks up the row's views once, then reuses them through the holder
			// stored in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_infor_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.orderLayout = (LinearLayout) convertView
						.findViewById(R.id.order_layout);
				holder.total = (TextView) convertView
						.findViewById(R.id.totalPrice);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.tracking = (Button) convertView
						.findViewById(R.id.trackingBtn);
				holder.cancal = (Button) convertView
						.findViewById(R.id.cancelBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position stored here is read back in the dialog callbacks and handed to the
			// tasks, which look the order up with mServiceOrders.get(position).
			holder.tracking.setTag(position);
			holder.cancal.setTag(position);

			final ServiceOrder serviceOrder = mDatas.get(position);

			holder.time.setText(PublicFunction.string2String(
					serviceOrder.getCreateDate(), "yyyy-MM-dd HH:mm"));

			holder.code.setText(serviceOrder.getCode());

			// 商品信息格式: 名称:单价:数量,名称:单价:数量
			String str = serviceOrder.getGoods();
			// A recycled row still holds the previous order's goods views, so they are cleared
			// before new ones are added.
			holder.orderLayout.removeAllViews();
			if (!PublicFunction.isStringNullOrEmpty(str)) {
				// For example, "Apple:3.5:2,Pear:1:4" yields two goods rows. A missing or
				// unparseable price or quantity leaves that Goods field unset; the parse error is
				// only printed.
				String[] infor = str.split(",");

				for (String oi : infor) {
					Log.i("oi:" + oi);
					String[] sons = oi.split(":");
					Log.i("sons.length:" + sons.length);
					Goods so = new Goods();
					if (sons.length > 0) {
						so.setGoodsName(sons[0]);
					}

					if (sons.length > 1) {
						try {
							so.setSalePrice(Double.valueOf(sons[1]));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					if (sons.length > 2) {
						try {
							so.setNumber(Integer.parseInt(sons[2]));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					so.setAppointType(serviceOrder.getType());
					so.setTime(serviceOrder.getAppointDate());
					so.setGoodsType(serviceOrder.getOrderType());
					OrderInforShowLayout layout = (OrderInforShowLayout) LayoutInflater
							.from(mContext).inflate(
									R.layout.order_infor_show_item, null);
					layout.setContent(so);
					holder.orderLayout.addView(layout);
				}
			}

			// Shows the label, then the fullwidth yen sign, then the order's money value as given.
			holder.total.setText(getString(R.string.total_with_point)
					+ "\uffe5"
					+ serviceOrder.getMoney());

			holder.state.setText(serviceOrder.getStateText());
			// Both buttons are hidden first, so a recycled row keeps no buttons from another
			// state, and a state not matched below shows none.
			holder.cancal.setVisibility(View.GONE);
			holder.tracking.setVisibility(View.GONE);
			// The labels set here decide what a later click does, because both click handlers
			// branch on button text. Pending shipment gets tracking plus cancel, pending receipt
			// gets confirm-receipt plus tracking, pending payment gets pay plus cancel, and the
			// last state gets tracking only.
			if (serviceOrder.getStateText().equals("待发货")) {
				
				holder.cancal.setVisibility(View.VISIBLE);
				holder.tracking.setVisibility(View.VISIBLE);
				holder.tracking.setBackgroundResource(R.color.btn_bg_color_yellow);
				holder.tracking.setText("订单跟踪");
				holder.cancal.setText("取消订单");

			} else if (serviceOrder.getStateText().equals("待收货")) {
				holder.cancal.setVisibility(View.VISIBLE);
				holder.tracking.setVisibility(View.VISIBLE);
				holder.tracking.setText("确认收货");
				holder.tracking.setBackgroundResource(R.color.btn_bg_color_green);
				holder.cancal.setText("订单跟踪");
			} else if (serviceOrder.getStateText().equals("待付款")) {
				holder.cancal.setVisibility(View.VISIBLE);
				holder.tracking.setVisibility(View.VISIBLE);
				holder.tracking.setText("去支付");
				holder.tracking.setBackgroundResource(R.color.btn_bg_color_green);
				holder.cancal.setText("取消订单");
			} else if (serviceOrder.getStateText().equals("待收款")) {
				holder.tracking.setVisibility(View.VISIBLE);
				holder.tracking.setText("订单跟踪");
				holder.tracking.setBackgroundResource(R.color.btn_bg_color_yellow);
			}

			// Dispatches on the button's current label, not on the order state, so a label here
			// must match one set above.
			holder.tracking.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final TextView textview = (TextView) v;
					if ("去支付".equals(textview.getText().toString())) {
						Intent intent = new Intent(mContext,
								FastPaymentActivity.class);
						intent.putExtra("come_from", 4);
						List<ServiceOrder> orders = new ArrayList<ServiceOrder>();
						// The order number is copied from the code before the order is sent to the
						// payment screen, wrapped in a one-element list.
						serviceOrder.setOrderNo(serviceOrder.getCode());
						orders.add(serviceOrder);
						intent.putExtra("extra_prefix", (Serializable) orders);
						startActivityForResult(intent, REQ_TO_PAY);
					} else if (textview.getText().toString()
							.equals("确认收货")) {
						BaseDialog dialog = BaseDialog.getDialog(mContext,
								getString(R.string.tips),
								getString(R.string.confirm_getgoods_order),
								getString(R.string.text_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The index is read from the button tag when the user
										// confirms, not when the row was drawn.
										int position = (Integer) textview
												.getTag();
										ConfirmOrderTask task = new ConfirmOrderTask(
												position);
										task.execute();
									}
								}, getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					} else if (textview.getText().toString().equals("订单跟踪")) {
						Intent intent = new Intent(mContext,
								OrderTrackingActivity.class);
						intent.putExtra("mServiceOrder", serviceOrder);
						startActivityForResult(intent, 1);
					}
				}
			});

			holder.cancal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The cancel dialog appears only when the label equals the cancel_order string
					// resource, while the labels are set from literals in getView, so the two
					// texts must match. A "订单跟踪" label opens tracking instead.
					if (!((TextView) v).getText().equals(
							getString(R.string.cancel_order))) {
						if (((TextView) v).getText().equals("订单跟踪")) {
							Intent intent = new Intent(mContext,
									OrderTrackingActivity.class);
							intent.putExtra("mServiceOrder", serviceOrder);
							startActivityForResult(intent, 1);
						}
					} else {
						BaseDialog dialog = BaseDialog.getDialog(mContext,
								getString(R.string.tips),
								getString(R.string.confirm_cancal_order),
								getString(R.string.text_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// As in the confirm path, the order index comes from the
										// clicked button's tag.
										int position = (Integer) v.getTag();
										CancalOrderTask task = new CancalOrderTask(
												position);
										task.execute();
									}
								}, getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				}
			});

			return convertView;
		}

		/**
		 * 订单列表项的控件缓存
		 */
		private class ViewHolder {
			private TextView time;
			private TextView code;
			private LinearLayout orderLayout;
			private TextView total;
			private TextView state;
			private Button tracking;
			private Button cancal;
		}
	}

	/**
	 * 确认收货
	 */
	private class ConfirmOrderTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Sends a GET request with the order id and interprets the parsed result. 1 means success
		 * and reloads from page 1, 2 shows the "being processed" toast, and any other value,
		 * including 0 from an exception, shows the failure toast.
		 */
		private int mPosition;

		public ConfirmOrderTask(int position) {
			mPosition = position;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			int result = 0;
			try {
				// Looks up the order by its row position on the background thread.
				ServiceOrder order = mServiceOrders.get(mPosition);
				String url = "http://api.example/qpi/rest/goodsModuleInfo/confirmOrder" + "?orderId="
						+ order.getOrderId();
				mRequestTime = System.currentTimeMillis();
				InputStream is = tool.getUrlDataOfGet(url, false);
				Log.i("response time:"
						+ (System.currentTimeMillis() - mRequestTime) / 1000
						+ "s");
				result = tool.getResult(is);
				Log.i("result=" + result);
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Each toast is guarded by isAdded because getString throws IllegalStateException once
			// the fragment is detached.
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 1) {
				if (isAdded()) {
					showCustomToast(getString(R.string.request_success));
				}
				// A successful change reloads from page 1 so the order's new state replaces the
				// old rows.
				pageNum = 1;
				refreshData();
			} else if (result == 2) {
				if (isAdded()) {
					showCustomToast(getString(R.string.request_dealing_with));
				}
			} else if (isAdded()) {
				showCustomToast(getString(R.string.request_fail));
			}
		}
	}

	/**
	 * 取消订单
	 */
	private class CancalOrderTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Same result handling as ConfirmOrderTask, but it posts the order id as a form field to a
		 * URL chosen by order type.
		 */
		private int mPosition;

		public CancalOrderTask(int position) {
			mPosition = position;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			int result = 0;
			try {
				String url = "http://api.example/qpi/rest/crmServiceInfo/cancelOrder";
				ServiceOrder order = mServiceOrders.get(mPosition);
				// Goods-type orders (1, 2, 3, 7) are cancelled through the goods module URL and
				// all others through the service URL, matching the split in onItemClick.
				if (order.getOrderType() == 2
						|| order.getOrderType() == 3
						|| order.getOrderType() == 7
						|| order.getOrderType() == 1) {
					url = "http://api.example/qpi/rest/goodsModuleInfo/cancelOrder";
				}
				Map<String, String> valuePair = new HashMap<String, String>();
				valuePair.put("orderId", order.getOrderId());
				Log.i("url:" + url + "?orderId="
						+ valuePair.get("orderId"));
				mRequestTime = System.currentTimeMillis();
				InputStream is = tool.getUrlDataOfPost(url, valuePair, -1);
				Log.i("response time:"
						+ (System.currentTimeMillis() - mRequestTime) / 1000
						+ "s");
				result = tool.getResult(is);
				Log.i("result=" + result);
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 1) {
				if (isAdded()) {
					showCustomToast(getString(R.string.request_success));
				}
				pageNum = 1;
				refreshData();
			} else if (result == 2) {
				if (isAdded()) {
					showCustomToast(getString(R.string.request_dealing_with));
				}
			} else if (isAdded()) {
				showCustomToast(getString(R.string.request_fail));
			}
		}
	}

	/**
	 * 加载服务订单
	 */
	private class LoadThread implements Runnable {

		/**
		 * Runs off the main thread, so it reports only through mHandler. A null stream or a URI or
		 * XML parse error sends LOAD_FAIL, and an IOException sends NOT_CONNECT_TO_SERVER; other
		 * exceptions are not caught here.
		 */
		@Override
		public void run() {
			ParseTool tool = new ParseTool();
			try {

				// orderType=0 and perSize=10 fix the query; only the user id and the current page
				// vary.
				String url = "http://api.example/qpi/rest/goodsModuleInfo/getOrderList?userId="
						+ mUserId + "&orderType=0&pageNum=" + pageNum + "&perSize=10";
				Log.i("load service order url:" + url);
					
				InputStream is = tool.getUrlDataOfGet(url,false);
				if (is == null) {
					mHandler.sendEmptyMessage(LOAD_FAIL);
					return;
				}
				List<ServiceOrder> orders = tool.getServiceOrderList(is);
				// The parsed list travels as the message object; the handler treats a null object
				// as an empty page.
				mHandler.obtainMessage(LOAD_SUCCESS, orders).sendToTarget();
				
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

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * fragment, normally the main thread. That lets handleMessage touch views and the adapter's
	 * list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both refresh indicators are completed whichever direction started the load,
			// including on failure.
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			mPListView.onPullDownRefreshComplete();
			mPListView.onPullUpRefreshComplete();
			switch (msg.what) {
			case LOAD_SUCCESS:
				// Page 1 replaces the list and later pages are appended. The whole list is then
				// re-sorted with SortComparator, so items from a new page can interleave with
				// earlier ones; for example, after page 2 arrives, all 20 orders are sorted
				// together.
				if (pageNum ==1) {
					mServiceOrders.clear();
				}
				mTempOrders.clear();
				if (msg.obj != null) {
					mTempOrders.addAll((List<ServiceOrder>) msg.obj);
				}
				mServiceOrders.addAll(mTempOrders);
				Collections.sort(mServiceOrders, new SortComparator());
				mAdapter.notifyDataSetChanged();
				break;
			case LOAD_FAIL:
				// Rolls the page back so the next pull-up asks for the same page again; for
				// example, a failed page 3 leaves pageNum at 2, and the next pull-up asks for 3.
				// Page 1 is never decremented.
				if (pageNum > 1) {
					pageNum--;
				}
				mAdapter.notifyDataSetChanged();
				if (isAdded()) {
					showCustomToast(getString(R.string.request_fail));
				}
				break;
			case NOT_CONNECT_TO_SERVER:
				// Same rollback as LOAD_FAIL, but without notifying the adapter.
				if (pageNum > 1) {
					pageNum--;
				}
				if (isAdded()) {
					showCustomToast(getString(R.string.not_connect_to_server));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends a broadcast with the action "pay_successed" through the host activity, so the fragment
	 * must be attached when this is called.
	 */
	public void onBackDown() {
		getActivity().sendBroadcast(new Intent("pay_successed"));
	}
}
