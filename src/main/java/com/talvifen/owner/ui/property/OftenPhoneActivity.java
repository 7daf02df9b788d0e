/*
 * Lists service phone entries for the current project, filtered by a category id and a name. Each
 * call to refreshData, whether from onResume, the search button or a category result, starts a
 * LoadOftenPhoneTask. The task builds a query from phoneCategoryId, phoneName and the stored
 * project id, then fetches and parses the response off the UI thread. onPostExecute refills the
 * list that the adapter shares and notifies it. The right icon opens CommunityActivity with
 * request code 0, and the chosen category comes back in onActivityResult.
 */
package com.talvifen.owner.ui.property;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.AroundBusiness;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.CommunityActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class OftenPhoneActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView title;
	private ImageView imageRight;
	private LinearLayout rightLayout;
	private ListView listView;
	/**
	 * The same List object is held by OftenPhoneAdapter, so updates must change this list in place
	 * rather than assign a new one, or the adapter will not see them.
	 */
	private List<AroundBusiness> list;
	private BaseAdapter phoneAdapter;
	/**
	 * 搜索条件 电话分类id
	 */
	private String phoneCategoryId = "";
	/**
	 * 搜索条件 电话名称
	 */
	private String phoneName = "";
	/**
	 * 电话名称
	 */
	private EditText etSearch;
	/**
	 * 搜索确认按钮
	 */
	private TextView tvSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_list_view_layout);
		init();
		// The adapter is created after init because init allocates list.
		phoneAdapter = new OftenPhoneAdapter(this, list);
		listView.setAdapter(phoneAdapter);
		listView.setOnItemClickListener(this);
	}

	private void init() {
		title = (TextView) findViewById(R.id.tvTitle);
		if (title != null) {
			title.setText(getString(R.string.service_phone));
		}
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		list = new ArrayList<AroundBusiness>();
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		imageRight = (ImageView) findViewById(R.id.imageRight);
		imageRight.setVisibility(View.VISIBLE);
		// 显示右侧图标
		rightLayout.setVisibility(View.VISIBLE);
		// 设置右侧图标
		imageRight
				.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space);
		// EditText，录入电话名称
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setHint("输入服务电话名称进行搜索");
		// 设置搜索监听
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Searching keeps the current category and uses the trimmed text; empty text is
				// sent as an empty name parameter.
				phoneName = etSearch.getText().toString().trim();
				refreshData();
			}
		});
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads every time the screen comes to the foreground. After a category is
		// picked, onActivityResult runs before onResume, so both calls start a task.
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshData() {
		// A new task is created each time because an AsyncTask instance can run only once.
		LoadOftenPhoneTask task = new LoadOftenPhoneTask();
		task.execute();
	}

	/**
	 * 常用电话列表适配器
	 */
	private class OftenPhoneAdapter extends BaseAdapter {

		private Context context;
		private List<AroundBusiness> list;

		public OftenPhoneAdapter(Context context, List<AroundBusiness> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size() == 0 ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder is built once per inflated view and kept in its tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.often_phone_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.call = (Button) convertView.findViewById(R.id.call);
				holder.businessTime = (TextView) convertView
						.findViewById(R.id.tv_business_time);
				holder.businessAddress = (TextView) convertView
						.findViewById(R.id.tv_business_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AroundBusiness around = list.get(position);
			holder.name.setText(around.getBusinessName());
			holder.phone.setText(around.getPhone());
			holder.businessTime.setText(around.getBusinessTime());
			holder.businessAddress.setText(around.getAddress());
			// The listener is set again on every bind, so a recycled row dials the number of the
			// item it now shows.
			holder.call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + around.getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView name;
		public TextView phone;
		public Button call;
		public TextView businessTime;
		public TextView businessAddress;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches onRightClicked. The name filter is reset so that the new category
		// is not narrowed by the previous search text.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			phoneCategoryId = data.getStringExtra("mCMRCategoryId");
			phoneName = "";
			refreshData();
		}

	}

	/**
	 * 右侧图标的点击事件，跳转选择电话分类
	 */
	public void onRightClicked(View view) {
		Intent intent = new Intent(this, CommunityActivity.class);
		// The result is read back in onActivityResult under request code 0.
		intent.putExtra("chooseCMRCategory", true);
		startActivityForResult(intent, 0);
	}

	private class LoadOftenPhoneTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute, after the background work has finished.
		 */
		private List<AroundBusiness> serviceList;

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			// Only phoneName is URI-encoded; the category id and the project id from preferences
			// (empty by default) are inserted as they are.
			String url = "http://property-service.example/qpi/rest/goodsModuleInfo/getCrmManagePhoneList?phoneCategoryId="
					+ phoneCategoryId + "&phoneName=" + Uri.encode(phoneName)
					+ "&projectId="
					+ PublicFunction.getPrefString("default_project_id", "");
			Log.i("url:" + url);
			// Result codes: 1 means rows were parsed, 2 means the parse returned null or an empty
			// list, and 0 means an I/O, URI or XML parse exception.
			int rs = 0;
			try {
				InputStream input = tool.getUrlDataOfGet(url, false);
				serviceList = tool.getManagePhoneList(input);
				if (serviceList != null && serviceList.size() > 0) {
					rs = 1;
				} else {
					rs = 2;
				}
			} catch (IOException e) {
				Log.i("download often phone url exception", e.getMessage());
				e.printStackTrace();
				rs = 0;
			} catch (URISyntaxException e) {
				Log.i("download often phone url exception", e.getMessage());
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
			showLoadingDialog("正在查询");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// The list is replaced only on code 1, so an empty result or an error leaves the
			// previous rows visible and shows a toast.
			if (result == 1) {
				if (list != null) {
					// removeAll(list) empties the list in place, which keeps the adapter's
					// reference valid.
					list.removeAll(list);
				}
				list.addAll(serviceList);
				phoneAdapter.notifyDataSetChanged();
			} else if (result == 2) {
				showCustomToast(getString(R.string.no_data));
			} else {
				showCustomToast(getString(R.string.select_fail));
			}

		}
	}
}
