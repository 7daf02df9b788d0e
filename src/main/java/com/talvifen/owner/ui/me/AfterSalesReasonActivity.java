/*
 * Lets the user pick an after-sales reason from a list fetched from the server and returns the
 * choice to the caller. onCreate binds an empty list to ReasonAdapter and starts LoadReasonThread.
 * The thread downloads the reasons into mASReasonTemp off the main thread, then copies them into
 * the adapter's list on the main thread. Tapping a row sets RESULT_OK with the chosen
 * AfterSalesReason and closes the screen.
 */
package com.talvifen.owner.ui.me;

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

import com.talvifen.model.AfterSalesReason;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 售后申请原因选择界面
 */
public class AfterSalesReasonActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView mTvTitle;
	private ListView mListView;
	private BaseAdapter mAdapter;
	private List<AfterSalesReason> mASReasons;
	/**
	 * Holds the parsed reasons between the worker and main thread steps, so the list behind the
	 * adapter is only changed on the main thread.
	 */
	private List<AfterSalesReason> mASReasonTemp;
	/**
	 * Set when loading starts so onPostExecute can log the elapsed time.
	 */
	private long mRequestTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		init();
		LoadReasonThread thread = new LoadReasonThread();
		thread.execute();
	}

	private void init(){
		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.map_control_panel));
		(findViewById(R.id.leftLayout)).setVisibility(View.VISIBLE);
		mASReasons = new ArrayList<AfterSalesReason>();
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		// The adapter keeps a reference to mASReasons itself, so refilling that list and calling
		// notifyDataSetChanged updates the rows.
		mAdapter = new ReasonAdapter(this, mASReasons);
		mListView.setAdapter(mAdapter);
	}
	
	public void onBtnBackClicked(View v) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returns the entry of mASReasons at the tapped position.
		AfterSalesReason reason = (AfterSalesReason)parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.putExtra("extra_prefix", reason);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private class LoadReasonThread extends AsyncTask<Void, Void, Integer> {

		public LoadReasonThread(){

		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRequestTime = System.currentTimeMillis();
			showLoadingDialog(getString(R.string.loading));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool parseTool = new ParseTool();
			String url = (new StringBuilder())
			.append("http://api.example/qpi/rest/goodsModuleInfo/downloadAfterSalesReason")
			.toString();
			Log.i("url:"+url);
			int result=0;
			try {
				InputStream inStream = parseTool.getUrlDataOfGet(url, false);
				if(inStream!=null){
					mASReasonTemp =parseTool.getAfterSalesReasonList(inStream);
				}
				result=1;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result=0;
			} catch (IOException e) {
				e.printStackTrace();
				result=-1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result=0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result=0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Integer division truncates to whole seconds, so 2500 ms is logged as 2s.
			Log.i("response time:"+(System.currentTimeMillis()-mRequestTime)/1000 + "s");
			dismissLoadingDialog();
			// The list is rebuilt even after a failure, from whatever mASReasonTemp holds; it
			// stays null unless a parse has succeeded.
			mASReasons.clear();
			if(mASReasonTemp!=null){
				mASReasons.addAll(mASReasonTemp);
			}
			mAdapter.notifyDataSetChanged();
			if(result==0){
				showCustomToast(getString(R.string.load_fail));
			}else if(result==-1){
				showCustomToast(getString(R.string.not_connect_to_server));
			}
		}
	}
	
	private class ReasonAdapter extends BaseAdapter {

		private Context mContext;
		private List<AfterSalesReason> mDatas;

		public ReasonAdapter(Context context, List<AfterSalesReason> tempContent) {
			this.mContext = context;
			this.mDatas = tempContent;
		}

		public int getCount() {
			return mDatas.size();
		}

		public Object getItem(int position) {
			return mDatas.get(position);
		}

		public long getItemId(int position) {
			// Row ids are just the positions.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled. A new row is inflated only when there is no view to reuse, and
			// its TextView is cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.community_item, null);
				viewHolder.project = (TextView) convertView.findViewById(R.id.projectName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.project.setText(mDatas.get(position).getAfterSalesReasonName());
			return convertView;
		}

	}

	private class ViewHolder {
		public TextView project;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}
}
