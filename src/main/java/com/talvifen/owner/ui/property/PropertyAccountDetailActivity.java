/*
 * Shows one building's bill items for a month, with the total receivable and the paid part.
 * onCreate reads the building id and date extras, binds an empty list to the adapter, then starts
 * one background load. The load reformats the date, fetches and parses the bill list off the main
 * thread and sums the amounts. onPostExecute then copies the items into the shared list and fills
 * in the totals. The activity and the adapter hold the same ArrayList, so updates must change its
 * contents in place for the ListView to see them.
 */
package com.talvifen.owner.ui.property;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class PropertyAccountDetailActivity extends BaseActivity{
	
	private TextView title;
	private ListView listView;
	private BaseAdapter propertyDetailAdapter;
	private ArrayList<PropertyAccount> list;
	private TextView moneySum = null;
	private TextView paidMoney = null;
	/**
	 * Both values come from the launching Intent and are null when the extra is missing;
	 * doInBackground concatenates them into the query.
	 */
	private String buildId = null;
	private String date = null;
	private TextView paidType = null;
	/**
	 * Set as a side effect of tryParseMonthDate and read by doInBackground right after a
	 * successful parse.
	 */
	private Date dt = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.property_account_detail_list);		
		Intent intent = getIntent();
		buildId = intent.getStringExtra("buildingid");
		date = intent.getStringExtra("date");
		// init must run before refreshData, because onPostExecute writes into the list, the
		// adapter and the total TextViews that init sets up.
		init();
		refreshData();
	}
	
	
	private void init(){		
		title = (TextView) findViewById(R.id.tvTitle);
		if (title != null) {
			title.setText(getString(R.string.property_account_detail_text));
		}
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		listView = (ListView)findViewById(R.id.listView);
		list = new ArrayList<PropertyAccount>();
		// The adapter keeps this exact list reference and reads it on every getView call.
		propertyDetailAdapter = new PropertyDetailAdapter(this, list);
		listView.setAdapter(propertyDetailAdapter);
		moneySum = (TextView)findViewById(R.id.money_sum);
		paidType = (TextView)findViewById(R.id.paid_type);
		paidMoney = (TextView)findViewById(R.id.paid_money_sum);
	}	
	
	@Override
	public void onLeftClicked(View v) {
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
	
	private void refreshData(){
		// A new task is made on each call, since an AsyncTask instance can be executed only once.
		LoadPropertyDetailTask loadTask = new LoadPropertyDetailTask();
		loadTask.execute();
	}
	
	private class LoadPropertyDetailTask extends AsyncTask<Void, Void, Integer>{
		
		public ArrayList<PropertyAccount> propertyList;
		/**
		 * The totals start at zero for each task. doInBackground builds them, and onPostExecute
		 * reads them once the background step has finished.
		 */
		BigDecimal paid = BigDecimal.ZERO;
		BigDecimal unpaid = BigDecimal.ZERO;
		BigDecimal sum = BigDecimal.ZERO;
		
		// Result codes: 1 = data loaded, 2 = no data, 0 = request failed
		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			String temp = null;
			// DateFormat.parse reads only the leading part of the text, so a longer date string is
			// cut down to its year and month here. If the extra does not parse, temp stays null
			// and string concatenation puts the text null into the query.
			if(tryParseMonthDate(date)){
				 temp = new SimpleDateFormat("yyyy-MM").format(dt);
			}
			ParseTool parse = new ParseTool();			
			String url = "http://billing.example/qpi/rest/chargeRecordInfo/billList?buildingId=" + buildId + "&date=" + temp;
			Log.i("download bill cate detail url:" + url);
			try {	
				InputStream is = parse.getUrlDataOfGet(url, false);
				propertyList = parse.getBillCateDetailListFromServer(is);
				// A null list and an empty list both count as no data, which is result 2.
				if(propertyList != null && propertyList.size() > 0){
					result = 1;
					for(PropertyAccount pro : propertyList){
						// The value is trimmed so that surrounding spaces don't stop BigDecimal
						// from parsing it. Example: receivables 100.00 with status 1 and 50.5 with
						// status 0 give sum 150.50, paid 100.00 and unpaid 50.5, because
						// BigDecimal addition keeps the larger scale.
						BigDecimal money = new BigDecimal(pro.getReceivable().trim());
						sum = sum.add(money);
						// Only a status of exactly "1" counts as paid; any other value, null
						// included, goes to unpaid.
						if("1".equals(pro.getSettlementStatus())){
							paid = paid.add(money);
						}else{
							unpaid = unpaid.add(money);
						}
					}
				}else{
					result = 2;
				}
			} catch (ClientProtocolException e1) {
				// Each failure is only logged. result stays 0, which onPostExecute reports as a
				// failed query.
				Log.i("download bill cate detail list exception", e1.getMessage());
				e1.printStackTrace();
			} catch (IOException e1) {
				Log.i("download bill cate detail list exception", e1.getMessage());
				e1.printStackTrace();
			} catch (URISyntaxException e1) {
				Log.i("download bill cate detail list exception", e1.getMessage());
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				Log.i("download bill cate detail list exception", e1.getMessage());
				e1.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opened here is closed in onPostExecute whatever the result is.
			showLoadingDialog(getResources().getString(R.string.service_type_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if(result == 1){
				if(list == null){
					list = new ArrayList<PropertyAccount>();
				}else{
					// removeAll called with the list itself empties it in place, which keeps the
					// reference the adapter holds.
					list.removeAll(list);
				}
				list.addAll(propertyList);
				propertyDetailAdapter.notifyDataSetChanged();	
				// toPlainString keeps the totals out of exponent notation.
				moneySum.setText("￥" + sum.toPlainString());
				paidMoney.setText("￥" + paid.toPlainString());
			}else if(result == 2){
				showCustomToast(getString(R.string.no_data));
			}else {
				showCustomToast(getString(R.string.select_fail));
			}
		}
	}
	
	/**
	 * Renders each PropertyAccount into a row. Its list is the activity's list, so it shows
	 * whatever onPostExecute put there.
	 */
	private class PropertyDetailAdapter extends BaseAdapter{
		
		private ArrayList<PropertyAccount> list;
		private Context context;
		
		public PropertyDetailAdapter(Context context, ArrayList<PropertyAccount> list){
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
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
		

		class ViewHolder{
			public TextView costType;
			public TextView costDate;
			public TextView currentMoney;
			public TextView stateText;
			public TextView alreadyMoney;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated and its views are cached in a ViewHolder tag only when no recycled
			// view is offered; recycled rows reuse the cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.property_bill_detail_layout, null);
				holder.costType = (TextView)convertView.findViewById(R.id.cost_type);
				holder.costDate = (TextView)convertView.findViewById(R.id.cost_date);
				holder.currentMoney = (TextView)convertView.findViewById(R.id.current_money);
				holder.stateText = (TextView)convertView.findViewById(R.id.state_text);
				holder.alreadyMoney = (TextView)convertView.findViewById(R.id.already_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			PropertyAccount pa = list.get(position);
			holder.costType.setText(pa.getCostType());
			holder.costDate.setText(pa.getPropertyDate());
			holder.currentMoney.setText("￥" + pa.getReceivable());
			
			String status = pa.getSettlementStatus();
			// Both branches show the receivable in the amount field; only the label changes with
			// the status.
			if(!PublicFunction.isStringNullOrEmpty(status)){
				if("1".equals(status)){
					holder.stateText.setText(getResources().getString(R.string.paid_money_text) + ":");
					holder.alreadyMoney.setText("￥" + pa.getReceivable());
				}else{
					holder.stateText.setText(getResources().getString(R.string.unpaid_money_text) + ":");
					holder.alreadyMoney.setText("￥" + pa.getReceivable());
				}
			}		
			return convertView;
		}
	}
	
	// Parses a "yyyy-MM" date (as the bill list gives it) into dt; returns whether parsing succeeded
	private boolean tryParseMonthDate(String date) {
		boolean flag = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM");
		try {			
			// On failure dt keeps its earlier value and false is returned, so callers must check
			// the flag before reading dt.
			dt = df.parse(date);
			flag = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
