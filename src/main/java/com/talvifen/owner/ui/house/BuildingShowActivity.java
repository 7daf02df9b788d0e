/*
 * Shows a paged, pull-to-refresh list of building listings downloaded from a REST service, with
 * three drop-down filters (price range, category, sales status) that share one option list.
 * Tapping a filter header opens or closes the option panel and switches the shared adapter to that
 * filter's options. Picking an option or "all" resets to page 1, clears the list and starts a new
 * download. LoadSelectorTask loads the category and status options, while DownBuildingListTask
 * fetches one page using filters captured when it is built. A generation counter, bumped by every
 * page-1 request, makes late results from older requests be dropped, and a failed later page rolls
 * pageNum back.
 */
package com.talvifen.owner.ui.house;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.HouseInfoSelector;
import com.talvifen.model.HouseLeaseInfo;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.BuildingShowAdapter;
import com.talvifen.owner.ui.adapter.ContentListViewAdapter;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 楼盘展示
 */
public class BuildingShowActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * pullListView wraps the pull gestures; listView is its inner refreshable list that shows the
	 * results.
	 */
	private PullToRefreshListView pullListView = null;
	private ListView listView = null;
	/**
	 * Shows the options of whichever filter is open; selectorType records which one (2 price, 3
	 * category, 4 status, 0 before any header is tapped).
	 */
	private ListView contentListView = null;
	private LinearLayout contentLayout = null;
	private LinearLayout priceLayout = null;
	private LinearLayout categoryLayout = null;
	private LinearLayout statusLayout = null;
	private TextView price = null;
	private TextView category = null;
	private TextView status = null;
	private ImageView priceImage = null;
	private ImageView categoryImage = null;
	private ImageView statusImage = null;
	private BaseAdapter listAdapter = null;
	private ContentListViewAdapter contentListAdapter = null;
	/**
	 * Backing list handed to BuildingShowAdapter; it is changed only on the UI thread (click
	 * handlers and onPostExecute), each time followed by notifyDataSetChanged.
	 */
	private ArrayList<HouseLeaseInfo> list = null;
	/**
	 * Display labels of the fixed price ranges; onItemClick parses the chosen label into
	 * minPriceSelected and maxPriceSelected.
	 */
	private ArrayList<String> priceFilters = null;
	private HouseInfoSelector info = null;
	/**
	 * One-based page for the next request: pull-down sets it to 1, pull-up increments it before
	 * requesting, and a failed later page decrements it again.
	 */
	private int pageNum = 1;
	private int selectorType = 0;
	/**
	 * Captured by each DownBuildingListTask; a task whose captured value no longer matches ignores
	 * its result.
	 */
	private int loadGeneration = 0;

	/**
	 * Parallel lists: index i of categoryIds belongs to index i of categoryNames, and likewise for
	 * the status lists, because onItemClick reads both with one position.
	 */
	private ArrayList<String> categoryIds;
	private ArrayList<String> categoryNames;
	private ArrayList<String> statusIds;
	private ArrayList<String> statusNames;
	private String categorySelected;
	private String statusSelected;
	/**
	 * Null means no filter; the download task then leaves that query parameter out.
	 */
	private String categoryId;
	private String statusId;
	/**
	 * The maximum stays null for the open-ended top price range.
	 */
	private String minPriceSelected;
	private String maxPriceSelected;
	
	private TextView mTvTitle;
	private LinearLayout allLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.building_show_layout);
		init();
		initData();

	}

	/**
	 * Collections are created before the views because the adapters are given these exact list
	 * instances.
	 */
	private void init() {
		list = new ArrayList<HouseLeaseInfo>();
		priceFilters = new ArrayList<String>();
		info = new HouseInfoSelector();
		categoryIds = new ArrayList<String>();
		categoryNames = new ArrayList<String>();
		statusIds = new ArrayList<String>();
		statusNames = new ArrayList<String>();
		
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_assistguide_layout));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		
		pullListView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = pullListView.getRefreshableView();
		listAdapter = new BuildingShowAdapter(this, list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		listView.setDivider(null);
		listView.setSelector(R.color.transparent);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		// refreshData only starts an asynchronous task, so each pull indicator is closed right
		// away rather than when the page arrives.
		pullListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNum = 1;
						refreshData();
						pullListView.onPullDownRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNum++;
						refreshData();
						pullListView.onPullUpRefreshComplete();
					}
				});
		// Only the last adapter is kept and set on contentListView; onClick later swaps its data
		// through switchDataSource.
		contentListAdapter = new ContentListViewAdapter(this, priceFilters);
		contentListAdapter = new ContentListViewAdapter(this, categoryNames);
		contentListAdapter = new ContentListViewAdapter(this, statusNames);

		contentListView = (ListView) findViewById(R.id.contentListView);
		contentListView.setDivider(getResources().getDrawable(
				R.color.darker_gray));
		contentListView.setDividerHeight(1);
		contentListView.setAdapter(contentListAdapter);
		contentListView.setOnItemClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		priceLayout = (LinearLayout) findViewById(R.id.price_layout);
		priceLayout.setOnClickListener(this);
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		categoryLayout.setOnClickListener(this);
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		statusLayout.setOnClickListener(this);

		price = (TextView) findViewById(R.id.price);
		category = (TextView) findViewById(R.id.category);
		status = (TextView) findViewById(R.id.status);
		priceImage = (ImageView) findViewById(R.id.priceImage);
		categoryImage = (ImageView) findViewById(R.id.categoryImage);
		statusImage = (ImageView) findViewById(R.id.statusImage);
		allLayout = (LinearLayout) findViewById(R.id.all_layout);
		allLayout.setOnClickListener(this);
	}

	private void initData() {
		// The size check keeps the ranges from being added twice if initData runs again.
		if (priceFilters.size() == 0) {
			priceFilters.add("0-5000");
			priceFilters.add("5001-10000");
			priceFilters.add("10001-15000");
			priceFilters.add("15001-20000");
			priceFilters.add("20001-30000");
			priceFilters.add("30001及以上");
		}
		// The selector load and the first page download run at the same time.
		LoadSelectorTask task = new LoadSelectorTask();
		task.execute();
		refreshData();
	}

	@Override
	public void onLeftClicked(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refreshData() {
		// The filters and pageNum are copied into the task now; a request started from page 1
		// makes the results of earlier requests stale.
		if (pageNum == 1) {
			loadGeneration++;
		}
		DownBuildingListTask task = new DownBuildingListTask(statusId,
				categoryId, minPriceSelected, maxPriceSelected);
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The option source is switched after changeLayoutStyle, so that call still sees the
		// previous selectorType.
		if (priceLayout == v) {
			changeLayoutStyle(v, price, priceImage);
			selectorType = 2;
			contentListAdapter.switchDataSource(priceFilters, selectorType);
		} else if (categoryLayout == v) {
			changeLayoutStyle(v, category, categoryImage);
			selectorType = 3;
			contentListAdapter.switchDataSource(categoryNames, selectorType);
		} else if (statusLayout == v) {
			changeLayoutStyle(v, status, statusImage);
			selectorType = 4;
			contentListAdapter.switchDataSource(statusNames, selectorType);
		}else if(allLayout==v){
			// "All" clears only the filter whose panel was last opened; for example, with type 2
			// both prices become null, so neither price parameter is sent.
			if (selectorType == 2) {
				price.setText(getResources().getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_toilet_btn));
				minPriceSelected=null;
				maxPriceSelected=null;
			} else if (selectorType == 3) {
				categoryId = null;
				category.setText(getResources().getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_toilet_btn));
			} else if (selectorType == 4) {
				status.setText(getResources().getString(com.baidu.navisdk.R.id.nsdk_rg_space_search_toilet_btn));
				statusId = null;
			}
			pageNum = 1;
			// The list is emptied at once; because pageNum is 1, refreshData also bumps
			// loadGeneration so older pending results are ignored.
			list.clear();
			hideView(contentLayout);
			refreshData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Both lists use this listener, and parent tells them apart.
		if (listView == parent) {
			HouseLeaseInfo infor=(HouseLeaseInfo)parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.putExtra("projectId", infor.getProjectId());
			Log.i("传值进入下一个界面", infor.getProjectId());
			intent.setClass(this,BuildingShowDetailActivity.class);
			startActivity(intent);
		} else if (contentListView == parent) {
			// Each option row keeps a TextView in its tag, and that TextView's own tag holds an
			// Integer filter type compared with 2, 3 and 4 as in onClick.
			TextView tv = (TextView) v.getTag();
			int t = (Integer) tv.getTag();
			if (2 == t) {
				String p = tv.getText().toString();
				// "5001-10000" splits into min "5001" and max "10000"; "30001及以上" has no dash, so
				// every non-digit is stripped, leaving min "30001" and no max.
				if (p.contains("-")) {
					minPriceSelected = p.split("-")[0];
					maxPriceSelected = p.split("-")[1];
				} else {
					Pattern p1 = Pattern.compile("[^0-9]");
					Matcher m = p1.matcher(p);
				    minPriceSelected = m.replaceAll("").trim();
					maxPriceSelected = null;
					Log.i("现在的p", minPriceSelected);
				}
				price.setText(p);
			} else if (3 == t) {
				// The position indexes ids and names together, so the two lists must stay aligned.
				categoryId = categoryIds.get(position);
				categorySelected = categoryNames.get(position);
				category.setText(categorySelected);
			} else if (4 == t) {
				statusId = statusIds.get(position);
				statusSelected = statusNames.get(position);
				status.setText(statusSelected);
			}
			pageNum = 1;
			list.clear();
			hideView(contentLayout);
			refreshData();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (contentLayout.getVisibility() == View.VISIBLE) {
			showView(contentLayout);
		}
	}

	private void showView(View v) {
		v.setVisibility(View.VISIBLE);
	}

	private void hideView(View v) {
		v.setVisibility(View.GONE);
	}

	private void changeLayoutStyle(View v, TextView tv, ImageView iv) {
		// Any view that is neither the price nor the category header is treated as the status
		// header (4).
		int type = v == priceLayout ? 2 : (v == categoryLayout ? 3 : 4);
		// Tapping the header of the filter already open closes the panel; tapping another header,
		// or any header while the panel is hidden, opens it.
		if (contentLayout.getVisibility() == View.VISIBLE && type == selectorType) {
			hideView(contentLayout);
		} else {
			showView(contentLayout);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the result list closes the keyboard; returning false lets the list still
		// scroll and handle clicks.
		PublicFunction.closeKeyBoard(this, this);
		return false;
	}
	private class LoadSelectorTask extends
	 AsyncTask<Void, Void, HouseInfoSelector> {
    @Override
    protected HouseInfoSelector doInBackground(Void... params) {
        // Returns null when the stream is null or any listed exception occurs, and onPostExecute
        // then keeps the existing lists.
        ParseTool pt = new ParseTool();
        String requestUrl = "http://service.example/qpi/rest/projectInfo/projectSelector";
        HouseInfoSelector info = null;
        try {
            InputStream in = pt.getUrlDataOfGet(requestUrl,false);
            if (in != null) {
                info = pt.getProjectInfo(in);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(HouseInfoSelector result) {
        // Closes the loading dialog shown by DownBuildingListTask.onPreExecute.
        dismissLoadingDialog();
        super.onPostExecute(result);
        if (result != null) {
        	// The fields get new list instances; the option adapter sees them only when a header
        	// tap passes them through switchDataSource.
        	categoryIds = result.getCategoryIdList();
			categoryNames = result.getCategoryNameList();
			statusIds = result.getStatusIdList();
			statusNames = result.getStatusNameList();
           
        }
    }
}
	/**
	 * Number of listings asked for per page, sent as pageSize.
	 */
	private static final int PAGESIZE = 10;
	private class DownBuildingListTask extends AsyncTask<Void, Void, Integer> {
		public String statusId;
		public String categoryId;
		public String minPrice;
		public String maxPrice;
		/**
		 * These initializers run when the task is constructed on the UI thread, so later changes
		 * to pageNum or loadGeneration do not affect this request.
		 */
		private final int page = pageNum;
		private final int generation = loadGeneration;
		public ArrayList<HouseLeaseInfo> houseList=null;
		public DownBuildingListTask(String statusId, String categoryId,
				String minPrice, String maxPrice) {
			this.statusId = statusId;
			this.categoryId = categoryId;
			this.minPrice = minPrice;
			this.maxPrice = maxPrice;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: 1 means a non-empty list, 2 means an empty or null list, 0 means an
			// exception.
			int result = 0;
			try {
				ParseTool pt = new ParseTool();
				// Example: page 2, category "7", prices 5001 to 10000 gives
				// "...?pageSize=10&pageNum=2&projectCategory=7&minPrice=5001&maxPrice=10000".
				String requestUrl = "http://service.example/qpi/rest/projectInfo/projectShowList?pageSize="
						+ PAGESIZE + "&pageNum=" + page;

				if (!PublicFunction.isStringNullOrEmpty(categoryId)) {
					requestUrl += "&projectCategory=" + categoryId;
				}
				if (!PublicFunction.isStringNullOrEmpty(minPrice)) {
					Log.i("最低价格", minPrice);
					requestUrl += "&minPrice=" + minPrice;

					// maxPrice is sent only when a minPrice is also present.
					if (!PublicFunction.isStringNullOrEmpty(maxPrice)) {
						Log.i("最高价格", maxPrice);
						requestUrl += "&maxPrice=" + maxPrice;
					}
					Log.i("url", requestUrl);
				}
				if (!PublicFunction.isStringNullOrEmpty(statusId)) {//营销状态
					requestUrl += "&salesStatus=" + statusId;
				}
				Log.i("url:"+requestUrl);
				InputStream is = pt.getUrlDataOfGet(requestUrl,
						false);

				houseList=pt.getBuildingListInfor(is);
				if(houseList!=null && houseList.size()>0){
					result = 1;
				}else{
					result = 2;
				}
				Log.i("download building list size:"+(houseList == null ? 0 : houseList.size()));
			} catch (ClientProtocolException e) {
				result = 0;
				Log.i("download building list exception:"+e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				result = 0;
				Log.i("submit building list exception:"+e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				result = 0;
				Log.i("submit building list exception:"+e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				result = 0;
				Log.i("submit building list exception:"+e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow())
				dismissLoadingDialog();
			// A newer page-1 request has started since this task was built, so its result is stale
			// and is dropped.
			if (generation != loadGeneration) {
				return;
			}
			// Page 1 replaces the list; on an empty result or an error, a toast is shown and the
			// list stays empty.
			if (page == 1) {
				list.clear();
				if (result == 1) {
					list.addAll(houseList);
					listAdapter.notifyDataSetChanged();
				} else if (result == 2) {
					showCustomToast(getResources().getString(
							R.string.visitor_reason_get_fail));
					listAdapter.notifyDataSetChanged();
				} else {
					showCustomToast(R.string.select_fail);
					listAdapter.notifyDataSetChanged();
				}
			} else {
				// Later pages append whatever was parsed; an empty page adds nothing and keeps
				// pageNum.
				if (houseList != null) {
					list.addAll(houseList);
				}
				// A failed page rolls pageNum back only if no other pull-up has moved it; for
				// example, if page 3 fails while pageNum is still 3, pageNum becomes 2 and the
				// next pull-up asks for page 3 again.
				if (result == 0 && pageNum == page) {
					pageNum--;
				}
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is closed in onPostExecute of either task.
			showLoadingDialog(getString(R.string.service_type_request));
		}
	}
}
