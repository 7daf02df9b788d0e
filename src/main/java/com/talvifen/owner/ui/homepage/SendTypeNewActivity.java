/*
 * Lets the user pick one of a seller's delivery rules and returns it to the calling screen.
 * onCreate reads the seller and city ids from the intent and the project id from preferences, then
 * starts MyAsyncTask, whose background step fetches and parses a list of SendTypeRules objects.
 * onPostExecute copies them into the shared sendtype list that ItemAdapter renders. Tapping a row
 * returns that rule as a Serializable extra, together with the seller name and id, and finishes
 * the activity.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.SendTypeRules;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class SendTypeNewActivity extends BaseActivity {
	/**
	 * The adapter holds this same list instance, so results are copied into it in place.
	 */
	private ArrayList<SendTypeRules> sendtype = new ArrayList<SendTypeRules>();
	private ItemAdapter mItemAdapter;
	private ListView list;
	private String sellerId;
	private String projectId;
	private Map<String, String> mMap;
	private String sellerName;
	private String id;
	/** 所属城市 cityId */
	private String cityId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_sendtype);
		projectId = PublicFunction.getPrefString("default_project_id","");
		sellerId=this.getIntent().getStringExtra("sellerId");
        cityId=this.getIntent().getStringExtra("cityId");
        // The list field is assigned further down, which is fine because onPostExecute cannot run
        // on the main thread before onCreate returns.
        new MyAsyncTask().execute();
        
        sellerName=this.getIntent().getStringExtra("name");
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("配送方式选择");
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.GONE);
		TextView textRight = (TextView) findViewById(R.id.textRight);
		textRight.setVisibility(View.VISIBLE);
		textRight.setText("确定");
		list=(ListView) findViewById(R.id.sendtypes);
	}
	private class ItemAdapter extends BaseAdapter {
		private List<SendTypeRules> mData;
		private Context mContext;

		public ItemAdapter(List<SendTypeRules> data, Context context) {
			mData = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.confirm_sendtype_item, null);
			    holder = new ViewHolder();
			    holder.sendtypeLayout=(LinearLayout) convertView.findViewById(R.id.sendtype_layout);
			    holder.sendtypeTv = (TextView) convertView.findViewById(R.id.sendtype_tv);
			    holder.sendtypePrice=(TextView) convertView.findViewById(R.id.sendtype_price);
			    holder.sendtypeYes=(TextView) convertView.findViewById(R.id.sendtype_yes);
			    holder.sendtypeYes.setVisibility(View.INVISIBLE);
			    convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Rebound on each call so that a recycled row returns the rule at its current
			// position.
			holder.sendtypeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("sellerName", sellerName);
					intent.putExtra("sellerId", sellerId);
					// The cast needs the runtime object to implement Serializable; otherwise it
					// throws ClassCastException.
					intent.putExtra("rules", (Serializable) mData.get(position));
					setResult(30, intent);
					SendTypeNewActivity.this.finish();
				}
			});
			holder.sendtypeTv.setText(mData.get(position).getDesc());
			// Type "1" hides the price; any other type, including null, shows the send money with
			// a "￥" prefix.
			if ("1".equals(mData.get(position).getType())) {
				holder.sendtypePrice.setVisibility(View.GONE);
			}else {
				holder.sendtypePrice.setVisibility(View.VISIBLE);
				holder.sendtypePrice.setText("￥"+mData.get(position).getSendMoney());
			}
			return convertView;
			
		}
		class ViewHolder {
		private LinearLayout sendtypeLayout;
		private TextView sendtypeTv;
		private TextView sendtypePrice;
		private TextView sendtypeYes;
	}
	}
	@Override
	public void onLeftClicked(View view) {
		SendTypeNewActivity.this.finish();
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, List<SendTypeRules>>{
		/**
		 * Written by any caught exception in doInBackground and read afterwards in onPostExecute
		 * to choose the toast text.
		 */
		private boolean loadFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SendTypeNewActivity.this.showLoadingDialog("配送方式下载中");
		}
		@Override
		protected List<SendTypeRules> doInBackground(Void... arg0) {
			StringBuffer url = new StringBuffer();
			// The three ids are appended without URL encoding; a missing intent extra such as
			// cityId becomes the text "null".
			url.append("http://api.example/qpi/rest/goodsModuleInfo/getSellerSendType").append("?sellerId=").append(sellerId).append("&projectId=").append(projectId).append("&cityId=").append(cityId);
			ParseTool mParseTool = new ParseTool();
			List<SendTypeRules> list = null;
			try {
				// Preset to an empty list so that an exception thrown by the fetch returns an
				// empty list rather than null; onPostExecute treats both the same way.
				list = new ArrayList<SendTypeRules>();
				InputStream is = mParseTool.getUrlDataOfGet(url.toString(),false);
				list = mParseTool.getDeliveryListNew(is);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				loadFailed = true;
			} catch (IOException e) {
				e.printStackTrace();
				loadFailed = true;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				loadFailed = true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				loadFailed = true;
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<SendTypeRules> result) {
			super.onPostExecute(result);
			SendTypeNewActivity.this.dismissLoadingDialog();
			sendtype.clear();
			// Only a non-empty result creates or notifies the adapter; otherwise only a toast is
			// shown, and loadFailed tells a fetch error apart from a seller with no delivery
			// rules.
			if (result != null&&result.size()>0) {
				sendtype.addAll(result);
				if (mItemAdapter == null) {
					mItemAdapter = new ItemAdapter(sendtype, SendTypeNewActivity.this);
					list.setAdapter(mItemAdapter);
				} else {
					mItemAdapter.notifyDataSetChanged();
				}
			}else{
				showCustomToast(loadFailed ? "配送方式加载失败" : "当前商品暂无可用快递");
			}
			
		}
		
	}

}
