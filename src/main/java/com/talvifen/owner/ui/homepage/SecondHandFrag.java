/*
 * Shows a paged list of second-hand trading items for the project stored under the
 * default_project_id preference. The user can pull down to reload, pull up to append, search by
 * keyword and filter by category. Each load runs in one of two AsyncTasks: DownSecondListTask
 * fetches page pageNum filtered by type, and DownSearchListTask fetches the first page matching
 * the search box text. Both do the request off the main thread, then in onPostExecute clear or
 * extend the shared list field that SecondShowAdapter renders and notify the adapter. pageNum and
 * type are shared state read by the tasks, so they are set before a task is started. Tapping a row
 * opens the detail screen with that item's stId.
 */
package com.talvifen.owner.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.SecondHandBean;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.adapter.SecondShowAdapter;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class SecondHandFrag extends BaseFrag implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Rows requested per load, sent as perSize in both request URLs.
	 */
	private static final int PAGESIZE = 10;
	
	private View rootView;
	private PullToRefreshListView pullListView = null;
	private ListView listView = null;
	private BaseAdapter listAdapter = null;
	private ArrayList<SecondHandBean> list = null;
	/**
	 * Page index, starting at 1, read by DownSecondListTask when it builds its URL and by both
	 * tasks' onPostExecute to decide between replacing and appending; it is reset to 1 before
	 * every fresh load.
	 */
	private int pageNum = 1;
	private Activity mContext;
	private String statusId;
	private String categoryId;
	private TextView mTvTitle;
	private ImageView mBroadcast;
	private EditText mSearchWord;
	private TextView mSearch;
	/**
	 * Category id sent as gcId; it stays empty until the filter screen returns a filterId, then is
	 * kept for later pull-down and pull-up loads.
	 */
	private String type="";
	private Button mFilter;
	private String minPriceSelected;
	private String maxPriceSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so widgets and listeners are set up
		// once; the data is still reloaded from page 1 on every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.secondhand_show_layout, null);
			init(rootView);
		}
		initData();
		// A kept rootView may still be attached to the previous container, and returning a view
		// that already has a parent would make the fragment manager throw, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void init(View view) {
		mSearchWord = (EditText) rootView.findViewById(R.id.etSearch);
		mSearch = (TextView) rootView.findViewById(R.id.tvSearch);
		mSearch.setOnClickListener(this);
		mFilter = (Button) rootView.findViewById(R.id.filter_secondhand);
		mFilter.setOnClickListener(this);
		list = new ArrayList<SecondHandBean>();
		mTvTitle = (TextView)rootView.findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.secondhand_show_list));
		rootView.findViewById(R.id.leftLayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.textRight).setVisibility(View.GONE);
		rootView.findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		mBroadcast = (ImageView) rootView.findViewById(R.id.imageRight);
		mBroadcast.setVisibility(View.VISIBLE);
		mBroadcast.setImageResource(R.drawable.second_broadcast_selector);
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		listView = pullListView.getRefreshableView();
		// The tasks only ever change list in place and then notify this adapter, so list is not
		// reassigned after this point.
		listAdapter = new SecondShowAdapter(mContext, list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setSelector(R.color.transparent);
		// With TRANSCRIPT_MODE_NORMAL the list follows newly appended rows only when the last row
		// is already visible, which suits pull-up paging.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over from page 1 with the current type filter; the indicator is
				// closed as soon as the task is started, and the loading dialog covers the wait.
				pageNum = 1;
				refreshData();
				pullListView.onPullDownRefreshComplete();// 下拉刷新完成
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page, e.g. 2 becomes 3, and DownSecondListTask then
				// appends because pageNum is no longer 1.
				pageNum = pageNum + 1;
				refreshData();
				pullListView.onPullUpRefreshComplete();// 上拉刷新完成
			}
		});
	}
	
	private void initData() {
		pageNum = 1;
		refreshData();
	}
	
	public void onLeftClicked(View v) {
	}
	
	public void onRightClicked(View v) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 matches the startActivityForResult call for the filter screen in
		// onClick; the returned filterId becomes gcId and the list restarts at page 1.
		if (resultCode == Activity.RESULT_OK&&requestCode==10) {
			type=data.getStringExtra("filterId");
			pageNum = 1;
			refreshData();
		}
	}
	
	/**
	 * Each call creates a new task instance because an AsyncTask instance can be executed only
	 * once.
	 */
	private void refreshData() {
		DownSecondListTask downRoomListTask = new DownSecondListTask();
		downRoomListTask.execute();
	}

	@Override
	public void onClick(View v) {

		if (v == mSearch) {
//			此处为按照输入条件的搜索结果加载
			pageNum = 1;
			DownSearchListTask task = new DownSearchListTask();
			task.execute();
			
		}else if (v == mFilter) {
			
			Intent intent = new Intent();
			intent.setClass(mContext, FilterSecondHandActivity.class);
			startActivityForResult(intent, 10);
		}
	}
	
	/**
	 * Keyword search that always requests page 1 with the search box text as title and an empty
	 * gcId, regardless of pageNum and type; outcome codes are 1 for rows found, 2 for none and 0
	 * for any caught request or parse exception.
	 */
	private class DownSearchListTask extends AsyncTask<Void, Void, Integer> {

		public ArrayList<SecondHandBean> goodsList = null;

		@Override
		protected Integer doInBackground(Void... arg0) {

			int result = 0;

			try {

				ParseTool parseTool = new ParseTool();
				String projectId = PublicFunction.getPrefString("default_project_id","");
//				根据详细输入条件－－搜索商品
				String url = "http://service.example/qpi/rest/secondhandTradingInfo/tradingList?projectId=" + projectId
						+"&title="+URLEncoder.encode(mSearchWord.getText().toString(), "UTF-8")+"&gcId="+ "" +"&pageNum=" + "1" + "&perSize=" + PAGESIZE;
				Log.i("url:" + url);
				InputStream is = parseTool.getUrlDataOfGet(url,false);
				goodsList = parseTool.SecondHandBeansList(is);
				// A null parse result counts the same as an empty one, giving code 2.
				if (goodsList != null && goodsList.size() > 0) {
					result = 1;
				} else {
					result = 2;
				}
				Log.i("download building list size:" + (goodsList == null ? 0 : goodsList.size()));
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
				if (pageNum == 1) {
					list.clear();
				}
				list.addAll(goodsList);
				listAdapter.notifyDataSetChanged();
			} else if (result == 2) {
				showCustomToast(mContext.getResources().getString(R.string.visitor_reason_get_fail));
				list.clear();
				listAdapter.notifyDataSetChanged();
			} else {
				showCustomToast(R.string.select_fail);
				list.clear();
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.service_type_request));
		}
		
	}
	
	/**
	 * Paged load filtered by type, using the same 1/2/0 outcome codes as the search task, but its
	 * URL carries pageNum so pull-up can fetch later pages.
	 */
	private class DownSecondListTask extends AsyncTask<Void, Void, Integer> {

		public ArrayList<SecondHandBean> houseList = null;

		@Override
		protected Integer doInBackground(Void... arg0) {

			int result = 0;

			try {

				ParseTool parseTool = new ParseTool();
				String projectId = PublicFunction.getPrefString("default_project_id","");
//				根据商品类型搜索商品 
				String url = "http://service.example/qpi/rest/secondhandTradingInfo/tradingList?projectId=" + projectId
						+"&title="+""+"&gcId="+type +"&userId="+"" +"&pageNum=" + pageNum + "&perSize=" + PAGESIZE;
				Log.i("url:" + url);
				InputStream is = parseTool.getUrlDataOfGet(url,false);
				houseList = parseTool.SecondHandBeansList(is);
				if (houseList != null && houseList.size() > 0) {
					result = 1;
				} else {
					result = 2;
				}
				Log.i("download building list size:" + (houseList == null ? 0 : houseList.size()));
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
				if (pageNum == 1) {
					list.clear();
				}
				list.addAll(houseList);
				listAdapter.notifyDataSetChanged();
			} else if (result == 2) {
				showCustomToast(mContext.getResources().getString(R.string.visitor_reason_get_fail));
				listAdapter.notifyDataSetChanged();
			} else {
				showCustomToast(R.string.select_fail);
				// On an error only a first-page load clears the list; a failed pull-up keeps the
				// pages already loaded.
				if (pageNum == 1) {
					list.clear();
				}
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.service_type_request));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is taken from the ListView's adapter, and its stId is the only extra passed to
		// the detail screen.
		SecondHandBean infor = (SecondHandBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.putExtra("stId", infor.getStId());
		intent.setClass(mContext, SecondDetaiActivity.class);
		startActivity(intent);
	}

}
