/*
 * Shows the tracking history of one service order that arrives in the intent: the header shows the
 * order's state text and code, and a list shows one row per tracking entry with its text and time.
 * onCreate reads the order, binds the views and adapter in init, shows a loading dialog and starts
 * LoadThread on a new thread. The worker fetches and parses the tracking list into
 * mOrderTrackingTemp and posts a status code to mHandler. On the main thread the handler closes
 * the dialog, then either copies the entries into the adapter's list and refreshes it or shows a
 * failure toast. init must run before the thread starts, because the handler uses the list and
 * adapter it creates.
 */
package com.talvifen.owner.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.OrderTracking;
import com.talvifen.model.ServiceOrder;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.homepage.ServiceDetailActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.view.OListView;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 订单追踪
 * 
 */
public class OrderTrackingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 更新列表数据
	 */
	private static final int LOAD_SUCCESS = 0x100;
	
	/**
	 * 加载失败
	 */
	private static final int LOAD_FAIL = 0x101;
	
	/**
	 * 无法连接服务器
	 */
	private static final int NOT_CONNECT_TO_SERVER = 0x104;
	
	private TextView mTvTitle;
	private TextView mTvState;
	private TextView mTvCode;
	private OListView mListView;
	private LinearLayout mPriceLayout;
	private LinearLayout mOrderLayout;
	
	/**
	 * Read from the intent extra "mServiceOrder" and may be null, in which case the state and code
	 * views keep their layout text.
	 */
	private ServiceOrder mServiceOrder;
	/**
	 * The same list instance the adapter holds, so it is changed in place by clear/addAll on the
	 * main thread and never reassigned.
	 */
	private List<OrderTracking> mOrderTrackings;
	/**
	 * Written by the worker thread just before it sends LOAD_SUCCESS and read by the handler only
	 * for that message.
	 */
	private List<OrderTracking> mOrderTrackingTemp;
	private BaseAdapter mAdapter;
	/**
	 * 请求开始时间
	 */
	private long mRequestTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_tracking);
		mServiceOrder = (ServiceOrder) getIntent().getSerializableExtra("mServiceOrder");
		init();
		// With no order the URL stays empty, yet the loading dialog and worker thread are still
		// started.
		String url = "";
		if (mServiceOrder != null) {
			url = "http://owner-service.example/qpi/rest/goodsModuleInfo/getOrderTrack?orderId="+(mServiceOrder==null?"":mServiceOrder.getOrderId());
		}
		Log.i("url:"+url);
		// Start time for the elapsed-time log in LoadThread.
		mRequestTime = System.currentTimeMillis();
		// Closed by mHandler for whatever message the worker sends, success or failure.
		showLoadingDialog(getString(R.string.loading));
		new Thread(new LoadThread(url)).start();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.order_tracking));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mOrderTrackings = new ArrayList<OrderTracking>();
		mTvState = (TextView)findViewById(R.id.state);
		mTvCode = (TextView)findViewById(R.id.code);
		mListView = (OListView) findViewById(R.id.listView);
		// The adapter keeps a reference to mOrderTrackings, so later updates are seen only after
		// notifyDataSetChanged.
		mAdapter = new OrderAdapter(this, mOrderTrackings);
		mListView.setAdapter(mAdapter);
		if (mServiceOrder != null) {
			mTvState.setText(mServiceOrder.getStateText());
			mTvCode.setText(mServiceOrder.getCode());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mOrderLayout) {
			Intent intent = new Intent(this,ServiceDetailActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * viewHolder
	 */
	private static class ViewHolder {
		private TextView text;
		private TextView time;
	}
	
	/**
	 * 订单追踪适配器
	 */
	private class OrderAdapter extends BaseAdapter {
		List<OrderTracking> mDatas;
		private Context mContext;

		public OrderAdapter(Context context, List<OrderTracking> datas) {
			mContext = context;
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position boxed as an Integer, not the OrderTracking at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as tag, so the two findViewById
			// lookups run only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_tracking_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.text = (TextView) convertView.findViewById(R.id.detailDescription);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderTracking orderTracking = mDatas.get(position);
			holder.text.setText(orderTracking.getText());
			holder.time.setText(orderTracking.getTime());
			return convertView;
		}
	}

	private class LoadThread implements Runnable {

		private String mUrl;

		public LoadThread(String url) {
			mUrl = url;
		}

		@Override
		public void run() {
			ParseTool tool = new ParseTool();
			try {
				InputStream is = tool.getUrlDataOfGet(mUrl,false);
				// Integer division truncates, e.g. 1999 ms logs as "1s".
				Log.i("response time:" + (System.currentTimeMillis() - mRequestTime) / 1000 + "s");
				// A null stream means load failure; an IOException maps to NOT_CONNECT_TO_SERVER,
				// while URI and XML parse errors map to LOAD_FAIL.
				if (is == null) {
					mHandler.sendEmptyMessage(LOAD_FAIL);
				} else {
					mOrderTrackingTemp = tool.getOrderTrackingList(is);
					mHandler.sendEmptyMessage(LOAD_SUCCESS);
				}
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
	 * Created in a field initializer with no Looper argument, so it binds to the looper of the
	 * thread building the activity, the main thread, and the UI work in handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			switch (msg.what) {
			case LOAD_SUCCESS:
				mOrderTrackings.clear();
				// A null parse result still clears the list and refreshes, leaving the list empty.
				if (mOrderTrackingTemp != null) {
					mOrderTrackings.addAll(mOrderTrackingTemp);
				}
				mAdapter.notifyDataSetChanged();
				break;
			
			case LOAD_FAIL:
				showCustomToast(getString(R.string.load_fail));
				break;
			case NOT_CONNECT_TO_SERVER:
				showCustomToast(getString(R.string.not_connect_to_server));
				break;
			
			default:
				break;
			}
		}
	};
}
