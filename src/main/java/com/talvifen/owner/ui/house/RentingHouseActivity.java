/*
 * An Android screen lists houses for rent or for sale, page by page, and narrows the list by
 * project, price range and room type. The chosen filters and the page number are kept in fields.
 * LoadingHouseTask reads those fields to build a GET query, parses the reply into dataListTemp,
 * and on the UI thread either replaces or extends dataList, the list that backs the adapter. The
 * one filters list feeds the drop-down content list: it is filled with price ranges on click, or
 * with room type names by LoadingRoomTypeTask. Each item is tagged so onItemClick knows which
 * filter it sets.
 */
package com.talvifen.owner.ui.house;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.HouseRent;
import com.talvifen.model.RoadAccess;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.CommunityActivity;
import com.talvifen.owner.ui.adapter.ContentListViewAdapter;
import com.talvifen.owner.ui.adapter.HouseRentAdapter;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class RentingHouseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
	private TextView mTvTitle;
	
	/**
	 * Request code matched in onActivityResult when CommunityActivity returns a chosen project.
	 */
	private static final int REQUEST_FOR_COMMODITY = 1;
	private final int PAGSIZE=10;
	private PullToRefreshListView pullListView = null;
	private ListView listView = null;
	private ListView contentListView = null;
	private LinearLayout contentLayout = null;
	private LinearLayout areaLayout = null;
	private LinearLayout priceLayout = null;
	private LinearLayout roomLayout = null;
	private TextView area = null;
	private TextView price = null;
	private TextView room = null;
	private ImageView areaImage = null;
	private ImageView priceImage = null;
	private ImageView roomImage = null;
	private BaseAdapter listAdapter = null;
	private ContentListViewAdapter contentListAdapter = null;
	/**
	 * Backing list owned by listAdapter; it is changed in place so the adapter sees the new rows.
	 */
	private List<HouseRent> dataList = null;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute.
	 */
	private List<HouseRent> dataListTemp = null;
	private String currentProjectId;
	/**
	 * Shared with contentListAdapter, so it is emptied and refilled in place rather than replaced.
	 */
	private ArrayList<String> filters = null;
	/**
	 * 1 for rent, 2 for sale, -1 for an unknown type extra; sent as recordType in the query and
	 * passed on to the detail screen.
	 */
	private int currentRecordType;
	private int mCurrentPage = 1;
	/**
	 * An empty string leaves the bound open, because the value is appended to the query unchanged.
	 */
	private String currentMinPrice = "";
	private String currentMaxPrice = "";
	private String currentRoomTypeId = "";
    /**
     * Filled by LoadingRoomTypeTask and used to map a picked room type name back to its id.
     */
    private ArrayList<HouseRent> roomTypeFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renting_house_layout);
		init();
	}

	@SuppressLint("NewApi") 
	private void init() {
		filters = new ArrayList<String>();
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		switch (getIntent().getIntExtra("type", -1)) {
		case 1:
			mTvTitle.setText(getString(R.string.house_sale_type_rent));
			currentRecordType = 1;
			break;
		case 2:
			mTvTitle.setText(getString(R.string.house_sale_type_buy));
			currentRecordType = 2;
			break;
		default:
			com.talvifen.util.Log.i("unknowncommidity");
			currentRecordType = -1;
			break;
		}
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		pullListView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = pullListView.getRefreshableView();
		dataList = new ArrayList<HouseRent>();
		listAdapter = new HouseRentAdapter(this, dataList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		listView.setDivider(null);
		listView.setSelector(R.color.transparent);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		// Pulling down reloads page 1; pulling up asks for the next page.
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage=1;
				refreshData();
				// The indicator is closed as soon as the task starts; the loading dialog shown in
				// onPreExecute covers the wait.
				pullListView.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before refreshData so the new task captures the next page number.
				mCurrentPage++;
				refreshData();
				pullListView.onPullUpRefreshComplete();
			}
		});
		contentListAdapter = new ContentListViewAdapter(this, filters);
		contentListView = (ListView) findViewById(R.id.contentListView);
		contentListView
				.setDivider(getResources().getDrawable(R.color.darker_gray));
		contentListView.setDividerHeight(1);
		contentListView.setAdapter(contentListAdapter);
		contentListView.setOnItemClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		areaLayout = (LinearLayout) findViewById(R.id.area_layout);
		areaLayout.setOnClickListener(this);
		priceLayout = (LinearLayout) findViewById(R.id.price_layout);
		priceLayout.setOnClickListener(this);
		roomLayout = (LinearLayout) findViewById(R.id.room_layout);
		roomLayout.setOnClickListener(this);
		area = (TextView) findViewById(R.id.area);
		String commodity = PublicFunction.getPrefString(
				"default_project_name", "");
		if (!PublicFunction.isStringNullOrEmpty(commodity)) {
			area.setText(commodity);
		}
		price = (TextView) findViewById(R.id.price);
		// Sale prices are shown in 万元, matching the smaller ranges offered for type 2 in onClick.
		if (currentRecordType == 2) {
			price.setText(getString(R.string.price) + "(万元)");
		}
		room = (TextView) findViewById(R.id.room);
		areaImage = (ImageView) findViewById(R.id.areaImage);
		priceImage = (ImageView) findViewById(R.id.priceImage);
		roomImage = (ImageView) findViewById(R.id.roomImage);
		// Room types are fetched on the thread pool at start-up so the room filter can be filled
		// without waiting for other serial tasks.
		new LoadingRoomTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Falls back to project id "1" when no default project is stored.
		currentProjectId = PublicFunction.getPrefString(
				"default_project_id", "1");
	}
	
	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads page 1. This includes coming back from
		// CommunityActivity, whose result is applied before onResume runs.
		mCurrentPage = 1;
		refreshData();
	}

	private void refreshData() {
		LoadingHouseTask task = new LoadingHouseTask();
		task.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (filters == null) {
			filters = new ArrayList<String>();
		}
		// The area filter opens another screen instead of the drop-down, so the drop-down is
		// closed first.
		if (areaLayout == v) {
			hideView(contentLayout);
			Intent intent = new Intent(this, CommunityActivity.class);
			intent.putExtra("mIsChangeComm", false);
			this.startActivityForResult(intent, REQUEST_FOR_COMMODITY);
		} else if (priceLayout == v) {
			// Toggles the drop-down, then fills it with the price ranges for the current record
			// type.
			changeLayoutStyle(v, price, priceImage);
			switch (currentRecordType) {
			case 1:
				filters.removeAll(filters);
				filters.add("0-1000");
				filters.add("1000-2000");
				filters.add("2000-3000");
				filters.add("3000以上");
				filters.add("显示全部");
				break;
			case 2:
				filters.removeAll(filters);
				filters.add("0-50");
				filters.add("50-100");
				filters.add("100-150");
				filters.add("150-200");
				filters.add("200以上");
				filters.add("显示全部");
				break;
			default:
				break;
			}
			// Tag 2 marks these entries as price options for onItemClick.
			contentListAdapter.switchDataSource(filters, 2);
		} else if (roomLayout == v) {
			// The list is emptied now; the task refills it with room names under tag 3 when it
			// finishes.
			new LoadingRoomTypeTask().execute();
			filters.removeAll(filters);
			changeLayoutStyle(v, room, roomImage);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,
			long id) {
		if (listView == parent) {
			HouseRent infor = (HouseRent) parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.setClass(this, HouseSalesDetailActivity.class);
			intent.putExtra("recordId", infor.getRecordId());
			intent.putExtra("recordType", currentRecordType);
			startActivity(intent);
		} else if (contentListView == parent) {
			// The row's tag holds its TextView, whose own tag carries the filter kind.
			TextView tv = (TextView) item.getTag();
			int t = (Integer) tv.getTag();
			// 2: price filter, 3: room type filter
			if (2 == t) {
				price.setText(tv.getText());
				String str = tv.getText().toString().trim();
				// "1000-2000" splits into min 1000 and max 2000. "3000以上" has no dash, so the text
				// before 以上 becomes the minimum and the maximum stays open. 显示全部 clears both
				// bounds.
				if (str.split("-").length == 2 ) {
					currentMinPrice = str.split("-")[0];
					currentMaxPrice = str.split("-")[1];
				} else if (str.contains("以上")) {
					currentMinPrice = str.substring(0, str.indexOf("以上"));
					currentMaxPrice = "";
				} else if (str.contains("显示全部")) {
					currentMaxPrice = "";
					currentMinPrice = "";
				}
			} else if (3 == t) {
				room.setText(tv.getText());
				String str = tv.getText().toString().trim();
				if("显示全部".equals(str)) {
					currentRoomTypeId = "";
				} else {
					// Matches by name. When several entries share a name, the last one wins. When
					// none match, the previous id is kept.
					for (HouseRent temp : roomTypeFilter) {
						if (str.equals(temp.getRoomTypeName())) {
							currentRoomTypeId = temp.getRoomTypeId();
						}
					}
				}
			}
			// Any filter choice restarts from the first page.
			mCurrentPage = 1;
			refreshData();
			hideView(contentLayout);
		}
	}

	/**
	 * Loads the room type list. Result 1 means the request returned, -1 means an IOException, and
	 * 0 means any other caught exception; a 0 is ignored after the request.
	 */
	private class LoadingRoomTypeTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			int result = 0;
			String url = "http://owner-portal.example/qpi/rest/houseInfo/roomType";
			try {
				InputStream in = tool.getUrlDataOfGet(url, false);
				if (in != null) {
					roomTypeFilter = tool.getHouseRoomTypeList(in);
				}
				// Set even when no stream came back; the list then holds only the 显示全部 entry.
				result = 1;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				result = -1;
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				if (filters == null) {
					filters = new ArrayList<String>();
				}
				filters.removeAll(filters);
				if (roomTypeFilter != null) {
					for (HouseRent temp : roomTypeFilter) {
						filters.add(temp.getRoomTypeName());
					}
				}
					// 显示全部 is added last, so the drop-down keeps a way to clear the filter even
					// when no room types loaded.
					filters.add("显示全部");
				contentListAdapter.switchDataSource(filters,
						3);
				break;
			case -1:
				showCustomToast(R.string.not_connect_to_server);
				break;
			case 0:
				break;
			default:
				break;
			}
		}

	}
	
	private class LoadingHouseTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * The page is captured when the task is built on the UI thread, so later changes to
		 * mCurrentPage cannot change this request or how its result is merged.
		 */
		private final int page = mCurrentPage;

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			int result = 0;
			// Open filters give empty parameters; for rent, project 1, page 2 this gives
			// recordType=1&projectId=1&roomTypeId=&pageSize=10&pageNum=2&minPrice=&maxPrice=.
			String url = "http://owner-portal.example/qpi/rest/houseInfo/houseList?"
					+ "recordType=" + currentRecordType + "&projectId="
					+ currentProjectId + "&roomTypeId=" + currentRoomTypeId
					+ "&pageSize=" + PAGSIZE + "&pageNum=" + page
					+ "&minPrice=" + currentMinPrice + "&maxPrice="
					+ currentMaxPrice;
			com.talvifen.util.Log.i("url", url);
			com.talvifen.util.Log.i("url", "" + currentProjectId);
			try {
				InputStream in = tool.getUrlDataOfGet(url, false);
				// A null stream leaves the result at 0, which page 1 reports as a failed request.
				if (in != null) {
					dataListTemp = tool.getHouseRentList(in);
					// 1: data found, 2: nothing found
					if (dataListTemp == null || dataListTemp.size() == 0) {
						result = 2;
					} else {
						result = 1;
					}
				}
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = -1;
            } catch (IOException e) {
                result = -1;
                e.printStackTrace();
            } catch (URISyntaxException e) {
                result = 0;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.pushmsg_center_load_more_ongoing_text);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissLoadingDialog();
			// Page 1 clears the list even when the load fails, so rows from an earlier filter are
			// not left on screen; each outcome shows its own toast.
			if(page == 1) {
				dataList.clear();
				switch (result) {
				case 1:
					dataList.addAll(dataListTemp);
					listAdapter.notifyDataSetChanged();
					break;
				case 0:
					showCustomToast(getString(R.string.request_fail));
					listAdapter.notifyDataSetChanged();
					break;
				case 2:
					showCustomToast(getResources().getString(
							R.string.visitor_reason_get_fail));
					listAdapter.notifyDataSetChanged();
					break;
				case -1:
					showCustomToast(getString(R.string.not_connect_to_server));
					listAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else {
				// Later pages add rows only on success; an empty or failed page leaves the list as
				// it is, with no message.
				if (result == 1) {
					dataList.addAll(dataListTemp);
				}
				listAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sets the drop-down visible again when it was open before the configuration change.
		if (contentLayout.getVisibility() == View.VISIBLE) {
			showView(contentLayout);
		}
	}

	private void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes an open drop-down first and leaves the screen only when none is showing;
		// either way the key counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentLayout.getVisibility() == View.VISIBLE) {
				hideView(contentLayout);
			} else {
				finish();
			}
			handled = true;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void hideView(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * Only the drop-down's visibility is toggled; the text and image arguments are not touched.
	 */
	private void changeLayoutStyle(View v, TextView tv, ImageView iv) {
		if (contentLayout.getVisibility() == View.VISIBLE) {
			hideView(contentLayout);
		} else {
			showView(contentLayout);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Closes the soft keyboard on any touch and returns false, so the list still handles
		// scrolling and taps.
		PublicFunction.closeKeyBoard(this, this);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FOR_COMMODITY:
				// The instanceof test also rejects a missing extra. Resetting the page is enough,
				// because the onResume that follows reloads the list with the new project id.
				if (data.getSerializableExtra("project") instanceof RoadAccess) {
					RoadAccess road = (RoadAccess) data
							.getSerializableExtra("project");
					area.setText(road.getProjectName());
					currentProjectId = road.getProjectId();
					mCurrentPage=1;
				}
				break;

			default:
				break;
			}
		}
	}
	
}
