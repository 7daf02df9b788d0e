/*
 * Lets the user pick a delivery option for one seller and hands that choice back to the calling
 * screen. onCreate reads the seller id from the intent and the project id from preferences, then
 * starts MyAsyncTask, which fetches a comma-separated string of delivery entries off the main
 * thread. onPostExecute splits, deduplicates and sorts that string into the shared sendtype list,
 * which ItemAdapter reads directly. Tapping a row returns the whole raw entry and the seller name
 * through setResult and closes the activity.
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

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class SendTypeActivity extends BaseActivity {
	private String selectedType;
	/**
	 * Backing list shared by MyAsyncTask and ItemAdapter; the adapter keeps this same instance, so
	 * the list is cleared and refilled in place, never replaced.
	 */
	private ArrayList<String> sendtype = new ArrayList<String>();
	private ItemAdapter mItemAdapter;
	private ListView list;
	private String sellerId;
	private String projectId;
	private Map<String, String> mMap;
	private String sellerName;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_sendtype);
		projectId = PublicFunction.getPrefString("default_project_id","");
		sellerId=this.getIntent().getStringExtra("sellerId");
        // The task starts before list is assigned below; this works because onPostExecute is
        // posted to the main thread and cannot run until onCreate returns.
        new MyAsyncTask().execute();
        
        sellerName=this.getIntent().getStringExtra("name");
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.GONE);
		TextView textRight = (TextView) findViewById(R.id.textRight);
		textRight.setVisibility(View.VISIBLE);
		textRight.setText("确定");
		list=(ListView) findViewById(R.id.sendtypes);
	}
	private class ItemAdapter extends BaseAdapter {
		private List<String> mData;
		private Context mContext;

		public ItemAdapter(List<String> data, Context context) {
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
			// Each entry holds three fields joined by "@ebei@": sort key, label and price. For
			// "2@ebei@Express@ebei@10" this row shows "Express" and "￥10"; an entry with fewer
			// than three fields throws ArrayIndexOutOfBoundsException here.
			holder.sendtypeTv.setText(mData.get(position).split("@ebei@")[1]);
			holder.sendtypePrice.setText("￥"+mData.get(position).split("@ebei@")[2]);
			// The listener is set again on every bind, so a recycled row returns the entry at its
			// current position, not the one it was first inflated for.
			holder.sendtypeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					selectedType = mData.get(position);
					Intent intent = new Intent();
					intent.putExtra("type",selectedType);
					intent.putExtra("sell", sellerName);
					// The caller gets the unsplit entry under "type" and must split its fields
					// itself.
					setResult(30, intent);
					SendTypeActivity.this.finish();
				}
			});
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
		SendTypeActivity.this.finish();
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, String>{
		/**
		 * Set on the background thread by any caught exception and read in onPostExecute, which
		 * AsyncTask runs only after doInBackground has returned.
		 */
		private boolean loadFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SendTypeActivity.this.showLoadingDialog("配送方式下载中");
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// Stays empty if any caught exception occurs, and onPostExecute then shows the
			// load-failure toast.
			String parseList ="";
			StringBuffer url = new StringBuffer();
			// Values are appended without URL encoding; a missing intent extra becomes the text
			// "null" in the query.
			url.append("http://api.example/qpi/rest/goodsModuleInfo/getDeliveryDetail").append("?sellId=").append(sellerId).append("&projectId=").append(projectId);
			ParseTool mParseTool = new ParseTool();
			try {
				InputStream is = mParseTool.getUrlDataOfGet(url.toString(),false);
				parseList = mParseTool.getDeliveryList(is);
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
			return parseList;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			SendTypeActivity.this.dismissLoadingDialog();
			// Clearing happens before the empty check, and the adapter is notified below in both
			// branches, so a failed reload also empties the rows on screen.
			sendtype.clear();
			if (!PublicFunction.isStringNullOrEmpty(result)) {
				String[] splitResult = result.split(",");
				for (String type : splitResult) {
					// Null, empty and repeated pieces are skipped, so "a,,b,a" yields [a, b].
					if ((type != null)&&(!sendtype.contains(type))&&!("").equals(type)) {
						sendtype.add(type);
					}
				}
				ArrayList<String>  sendList=new ArrayList<String>();
				//冒泡按照固定顺序排序
				for(int i=sendtype.size()-1;i>0;i--){
					for(int j=0;j<i;j++){
				   if(Integer.parseInt(sendtype.get(j+1).split("@ebei@")[0])<Integer.parseInt(sendtype.get(j).split("@ebei@")[0])){
					   String se=sendtype.get(j);
					  sendtype.set(j, sendtype.get(j+1));
					  sendtype.set(j+1, se);
					}
				}
			}
			}else{
				// An empty result means either a caught exception or a reply with no entries;
				// loadFailed picks the message.
				showCustomToast(loadFailed ? "配送方式加载失败" : "当前商品暂无可用快递");
			}
			// The adapter is built once around sendtype; later runs only notify it.
			if (mItemAdapter == null) {
				mItemAdapter = new ItemAdapter(sendtype, SendTypeActivity.this);
				list.setAdapter(mItemAdapter);
			} else {
				mItemAdapter.notifyDataSetChanged();
			}
			
		}
		
	}

}
