/*
 * Shows the payment records for one building and phone number, with the newest first. onCreate
 * reads the "buildid" and "phone" extras, and init binds HistoryAdapter to the shared list.
 * refreshData then runs LoadPayHistoryTask once. The task fetches and parses the records on a
 * background thread. onPostExecute refills the shared list, sorts it with propertyCompartor and
 * notifies the adapter. Each row shows the payment style, the amount, the date and a colored
 * settlement-status label.
 */
package com.talvifen.owner.ui.property;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.PropertyAccount;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PaymentHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView title;
	private ListView listView;
	private BaseAdapter historyAdapter;
	private List<PropertyAccount> list;
	/**
	 * Filled from the "phone" extra; together with buildingId it forms the query, and both come
	 * from MaintainSubmitResultActivity's code-2 branch.
	 */
	private String telphone = null;
	private String buildingId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_history_layout);
		Intent intent = getIntent();
		telphone = intent.getStringExtra("phone");
		buildingId = intent.getStringExtra("buildid");
		init();
		// Data loads only once, at creation; onResume does not refresh the list.
		refreshData();
	}

	private void init() {
		title = (TextView) findViewById(R.id.tvTitle);
		if (title != null) {
			title.setText(getString(R.string.pay_history_text));
		}
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		list = new ArrayList<PropertyAccount>();
		// The adapter keeps this same List reference, so later updates change the list in place.
		historyAdapter = new HistoryAdapter(this, list);
		listView.setAdapter(historyAdapter);
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshData() {
		LoadPayHistoryTask task = new LoadPayHistoryTask();
		task.execute();
	}

	private class HistoryAdapter extends BaseAdapter {

		private Context context;
		private List<PropertyAccount> list;

		public HistoryAdapter(Context context, List<PropertyAccount> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns the list size, which is 0 for an empty list.
			return list.size() == 0 ? 0 : list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.payment_history_layout, null);

				holder.payStyle = (TextView) convertView
						.findViewById(R.id.pay_style);
				holder.payMoney = (TextView) convertView
						.findViewById(R.id.money_number);
				holder.payDate = (TextView) convertView
						.findViewById(R.id.pay_date);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PropertyAccount pa = list.get(position);
			holder.payStyle.setText(pa.getPayStyle());
			// The amount is shown after the currency sign, using its string form.
			holder.payMoney.setText("￥" + pa.getAlreadyMoney());
			holder.payDate.setText(pa.getPropertyDate());

			// 结算状态："1" 未确认，"2"、"3" 为其他状态
			String state = pa.getSettlementStatus();
			// The status text is cleared first, so a recycled row does not keep an earlier
			// record's label when the state is empty or unmatched.
			holder.status.setText("");
			if (!PublicFunction.isStringNullOrEmpty(state)) {
				// Only "1" uses the red color; states other than "1", "2" and "3" leave the label
				// empty.
				if ("1".equals(state)) {
					holder.status.setText(getResources().getString(
							R.string.not_confirm_text));
					holder.status.setTextColor(getResources().getColor(
							R.color.red));
				} else if ("2".equals(state)) {
					holder.status.setTextColor(getResources().getColor(
							R.color.deep_gray));
					holder.status.setText(getResources().getString(
							com.baidu.navisdk.R.id.nsdk_rg_space_search_line_iv2));
				} else if ("3".equals(state)) {
					holder.status.setTextColor(getResources().getColor(
							R.color.deep_gray));
					holder.status.setText(getResources().getString(
							com.baidu.navisdk.R.id.nsdk_rg_space_search_toilet_tv));
				}
			}
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView payStyle;
		public TextView payMoney;
		public TextView payDate;
		public TextView status;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,
			long itemId) {

	}
	
	/**
	 * 缴费列表时间比较器
	 */
	Comparator<PropertyAccount> propertyCompartor = new Comparator<PropertyAccount>() {

		// Sorts in descending date order: if p1's time is earlier than p2's, the method returns 1
		// and p1 goes after p2, so the newest record comes first; equal times return 0.
		@Override
		public int compare(PropertyAccount p1, PropertyAccount p2) {
			Date d1 = null;
			Date d2 = null;
			try {
				// Expects getPropertyDate in "yyyy-MM-dd HH:mm:ss" form. A new formatter is made
				// on each call and parses in the default time zone.
				d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p1
						.getPropertyDate());
				d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p2
						.getPropertyDate());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (d1.before(d2)) {
				return 1;
			}
			return d1.equals(d2) ? 0 : -1;
		}
	};

	private class LoadPayHistoryTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set in doInBackground and consumed in onPostExecute.
		 */
		public ArrayList<PropertyAccount> propertyList;

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			// buildingId and telphone are concatenated into the query without encoding.
			String url = "http://property-service.example/qpi/rest/chargeRecordInfo/paymentRecordList?buildingId="
					+ buildingId + "&phone=" + telphone;
			Log.i("url:" + url);
			// Result codes: 1 means records were parsed, 2 means null or none, and 0 means an I/O,
			// URI or XML parse exception.
			int rs = 0;
			try {
				InputStream input = tool.getUrlDataOfGet(url, false);
				propertyList = tool.getPayHistoryListFromServer(input);
				if (propertyList != null && propertyList.size() > 0) {
					rs = 1;
				} else {
					rs = 2;
				}
			} catch (IOException e) {
				Log.i("download payment history url exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			} catch (URISyntaxException e) {
				Log.i("download payment history url exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			} catch (XmlPullParserException e) {
				Log.i("analyze xml for service type exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			}
			return rs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getResources().getString(
					R.string.service_type_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// The adapter is notified before the branch and, on success, again after the list is
			// replaced and sorted.
			historyAdapter.notifyDataSetChanged();
			if (result == 1) {
				if (list != null) {
					// The list is emptied in place so that the adapter's reference stays valid;
					// then it is refilled and sorted newest first.
					list.removeAll(list);
				}
				list.addAll(propertyList);
				Collections.sort(list, propertyCompartor);
				historyAdapter.notifyDataSetChanged();
			} else if (result == 2) {
				showCustomToast(getString(R.string.no_data));
			} else {
				showCustomToast(getString(R.string.select_fail));
			}
		}
	}
}
