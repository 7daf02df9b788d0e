/*
 * Shows the current user's second-hand trading posts in a pull-to-refresh list, ten per page.
 * Pulling down resets pageNum to 1 and pulling up increments it, and both start
 * DownSecondListTask, which also runs once from onCreate. The task fetches one page for the stored
 * project and user ids. onPostExecute then either adds the page, replacing the list when it is
 * page 1, or undoes the page step on an empty result or error. Tapping a row opens the detail
 * screen for that post's stId.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.model.SecondHandBean;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.SecondShowAdapter;
import com.talvifen.owner.ui.homepage.SecondDetaiActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class MySecondHandActivity extends BaseActivity implements  AdapterView.OnItemClickListener{
	private PullToRefreshListView pullListView = null;
	private ListView  listView = null;
	private BaseAdapter listAdapter = null;

	/**
	 * Backing list handed to SecondShowAdapter in init; each task result is merged into it.
	 */
	private ArrayList<SecondHandBean> list = null;
	
	private TextView mTvTitle ;
	
	
	/**
	 * 当前页码
	 */
	private int pageNum = 1;

	/**
	 * 筛选类型
	 */
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_secondhand_trade);
		init();
		initData();
	}
	

	/**
	 * @Description: 初始化参数
	 */
	private void init() {
		list = new ArrayList<SecondHandBean>();
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.my_secondhand_show_list));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		pullListView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = pullListView.getRefreshableView();
		
		listAdapter = new SecondShowAdapter(this, list);

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setSelector(R.color.transparent);
		// In normal transcript mode the list scrolls to new items only when it was already showing
		// the bottom.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to the first page makes onPostExecute replace the list rather than
				// append to it.
				pageNum = 1;
				refreshData();
				// The refresh indicator closes right after the task starts rather than when it
				// finishes; the loading dialog covers the wait.
				pullListView.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number advances before loading, and onPostExecute steps it back if the
				// page comes back empty or fails. For example, after page 3 is loaded a pull-up
				// asks for page 4; an empty result returns pageNum to 3, so the next pull asks for
				// page 4 again.
				pageNum++;
				refreshData();
				pullListView.onPullUpRefreshComplete();
			}

		});
	}
	
	private void initData() {
		refreshData();
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}
	


	/**
	 * activity返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only request code 1 returning RESULT_OK or -100, and relies on the returned
		// intent carrying a filterId extra.
		if ((resultCode == RESULT_OK || resultCode == -100) && requestCode == 1) {
			// 选择了种类
			type = data.getStringExtra("filterId");
			Toast.makeText(this, "type = "+ type , Toast.LENGTH_SHORT).show();
			refreshData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Creates a new task on each call because an AsyncTask instance can execute only once.
	 */
	private void refreshData() {
		DownSecondListTask task = new DownSecondListTask();
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 查询二手交易列表
	 */
	private class DownSecondListTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground completes.
		 */
		public ArrayList<SecondHandBean> houseList = null;
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Result codes: 1 means at least one row, 2 means a null or empty list, and 0 means
			// one of the caught exceptions.
			int result = 0;
			try {
				ParseTool tool = new ParseTool();
				String projectId =  PublicFunction.getPrefString("default_project_id", "");
				String userId = PublicFunction.getPrefString("userId", "");
				//分页使用
				String url = "http://owner-service.example/qpi/rest/secondhandTradingInfo/tradingList?projectId="+ projectId +"&userId="+userId+"&pageNum="+pageNum+"&perSize=10";
				Log.i("url:" + url);
				InputStream input = tool.getUrlDataOfGet(url, false);
				houseList = tool.SecondHandBeansList(input);//处理二手房返回信息
				if(houseList!=null && houseList.size()>0){
					result = 1;
				}
				else {
					result = 2;
				}
				Log.i("download building list size:"+(houseList == null ? 0 : houseList.size()));
			} catch (ClientProtocolException e) {
				result = 0;
				Log.i("download building list exception:" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				result = 0;
				Log.i("submit building list exception:" + e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				result = 0;
				Log.i("submit building list exception:" + e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				result = 0;
				Log.i("submit building list exception:" + e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 1) {
				// Page 1 replaces the previous contents, while later pages are appended.
				if (pageNum == 1) { //第一页先清空数组
					list.clear();
				}
				list.addAll(houseList);
				listAdapter.notifyDataSetChanged();//更新适配器
			} else if (result == 2) {
				showCustomToast(getResources().getString(R.string.visitor_reason_get_fail));
				// Past page 1, an empty page keeps the rows already shown and only rolls back the
				// page counter; on page 1 the list is cleared.
				if (pageNum == 1) { list.clear(); } else { pageNum--; }
				listAdapter.notifyDataSetChanged();//更新适配器
			} else {
				showCustomToast(R.string.select_fail);
				if (pageNum == 1) { list.clear(); } else { pageNum--; }
				listAdapter.notifyDataSetChanged();//更新适配器
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.service_type_request));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		// Gets the item through the adapter rather than from list, so the position maps to
		// whatever SecondShowAdapter returns for it.
		SecondHandBean infor = (SecondHandBean) parent.getAdapter().getItem(position);//获取被点击二手房交易对象
		Intent intent = new Intent();
		intent.putExtra("stId", infor.getStId());
		Log.i("传值进入下一个界面", infor.getStId());
		intent.setClass(this, SecondDetaiActivity.class);
		this.startActivity(intent);//打开页面
	}
	
	
}
