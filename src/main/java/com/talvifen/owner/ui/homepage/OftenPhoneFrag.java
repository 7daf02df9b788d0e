/*
 * A fragment that lists service phone contacts fetched over HTTP, filtered by a category id and a
 * name search, with a button on each row that opens the dialer. Resuming, tapping the search text
 * and choosing a category in CommunityActivity each run LoadOftenPhoneTask. That task downloads
 * and parses the list in the background and, on success, refills the list the adapter holds.
 * phoneCategoryId and phoneName are the filter state read when the URL is built, and choosing a
 * category clears the name filter.
 */
package com.talvifen.owner.ui.homepage;

import android.app.Activity;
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
import com.talvifen.owner.ui.BaseFrag;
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

public class OftenPhoneFrag extends BaseFrag implements AdapterView.OnItemClickListener {

	/**
	 * Kept across onCreateView calls, so the view and its widgets are inflated and wired only once
	 * and then reused when the fragment's view is recreated.
	 */
	private View rootView;
	private TextView title;
	private ListView listView;
	private List<AroundBusiness> list;
	private BaseAdapter phoneAdapter;
	private Activity mContext;
	private LinearLayout rightLayout, leftLayout;
	private ImageView imageRight;
	private EditText etSearch;
	private TextView tvSearch;
	/**
	 * Same value as Activity.RESULT_OK (-1); onActivityResult compares resultCode against it.
	 */
	private final static int RESULT_OK = -1;
	/**
	 * Both filters start empty and are sent as empty query values until a category is chosen or a
	 * search is run.
	 */
	private String phoneCategoryId = "";
	private String phoneName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.owner_list_view_layout, null);
			init(rootView);
		}
		// Because rootView is reused, it may still be attached to an earlier container. Detaching
		// it avoids the "child already has a parent" IllegalStateException when the new container
		// adds it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void init(View view) {
		title = (TextView) view.findViewById(R.id.tvTitle);
		if (title != null) {
			title.setText(getString(com.baidu.navisdk.R.id.bnav_rg_btn_quit));
		}
		view.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		listView = (ListView) view.findViewById(R.id.listView);
		list = new ArrayList<AroundBusiness>();
		rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
		leftLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
		leftLayout.setVisibility(View.GONE);
		imageRight = (ImageView) view.findViewById(R.id.imageRight);
		imageRight.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		// The right button opens the category picker through onRightClicked.
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClicked(v);
			}
		});
		imageRight.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setHint("输入服务电话名称进行搜索");
		tvSearch = (TextView) view.findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed search text becomes phoneName, so an empty field clears the name
				// filter. The category filter is kept.
				phoneName = etSearch.getText().toString().trim();
				refreshData();
			}
		});

		// The adapter wraps the same list object that LoadOftenPhoneTask later empties and
		// refills.
		phoneAdapter = new OftenPhoneAdapter(mContext, list);
		listView.setAdapter(phoneAdapter);
		listView.setOnItemClickListener(this);
	}

	public void onLeftClicked(View view) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void refreshData() {
		LoadOftenPhoneTask task = new LoadOftenPhoneTask();
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private class OftenPhoneAdapter extends BaseAdapter {

		private Context context;
		private List<AroundBusiness> list;

		public OftenPhoneAdapter(Context context, List<AroundBusiness> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Both branches return list.size(), so an empty list gives 0.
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

		/**
		 * Rows are recycled through the ViewHolder tag. Every text field is set again on each
		 * bind, and the call listener is replaced, so it dials the number of the row's current
		 * item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.often_phone_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.phone);
				holder.call = (Button) convertView.findViewById(R.id.call);
				holder.businessTime = (TextView) convertView.findViewById(R.id.tv_business_time);
				holder.businessAddress = (TextView) convertView.findViewById(R.id.tv_business_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AroundBusiness around = list.get(position);
			holder.name.setText(around.getBusinessName());
			holder.phone.setText(around.getPhone());
			holder.businessTime.setText(around.getBusinessTime());
			holder.businessAddress.setText(around.getAddress());
			holder.call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call; for example, phone "12345" gives the URI "tel:12345".
					Intent intent = new Intent(
							Intent.ACTION_DIAL, Uri.parse("tel:"
									+ around.getPhone()));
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

	private class LoadOftenPhoneTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
		 * background work has finished.
		 */
		private List<AroundBusiness> serviceList;

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: 0 means an exception was caught, 1 means a non-empty list, and 2 means
			// a null or empty list. onPostExecute maps them, in that order, to a "select failed"
			// toast, replacing the data, and a "no data" toast.
			int rs = 0;
			ParseTool tool = new ParseTool();
			InputStream in;
			// Only phoneName is URI-encoded; phoneCategoryId and the stored default project id are
			// appended as they are. A search for "a b" is sent as phoneName=a%20b.
			String url = "http://owner.example/qpi/"
					+ "rest/goodsModuleInfo/getCrmManagePhoneList?phoneCategoryId="
					+ phoneCategoryId + "&phoneName=" + android.net.Uri.encode(phoneName) + "&projectId=" + PublicFunction.getPrefString("default_project_id", "");
			Log.i("url:" + url);
			try {
				in = tool.getUrlDataOfGet(url, false);
				serviceList = tool.getManagePhoneList(in);
				if(serviceList != null && serviceList.size() >0){
					rs = 1;
				} else {
					rs = 2;
				}
			} catch (IOException e) {
				Log.i("download often phone url exception", e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				Log.i("download often phone url exception", e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.i("analyze xml for service type exception", e.getMessage());
				e.printStackTrace();
			}
			return rs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPostExecute dismisses this dialog whatever the result.
			showLoadingDialog("正在查询");
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// Only result 1 changes the list, emptying and refilling it in place so the adapter
			// sees the new rows. For results 2 and 0, the previous rows stay on screen.
			if(result == 1){
				if (list != null) {
					list.removeAll(list);
				}
				list.addAll(serviceList);
				phoneAdapter.notifyDataSetChanged();
			}else if(result ==  2){
				showCustomToast(getString(R.string.no_data));
			} else {
				showCustomToast(getString(R.string.select_fail));
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("resultCode == " + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					// Request code 0 is the category picker started in onRightClicked. With
					// RESULT_OK, data must be non-null and carry the chosen id, which replaces the
					// category filter; the name filter is reset before reloading.
					phoneCategoryId = data.getStringExtra("mCMRCategoryId");
					phoneName = "";
					refreshData();
					break;
				default:
					break;
			}
		}
	}
	public void onRightClicked(View view)
	{
		// Because startActivityForResult is called on the fragment, the picker's answer comes back
		// to this fragment's onActivityResult with request code 0.
		Intent intent = new Intent(mContext, CommunityActivity.class);
		intent.putExtra("chooseCMRCategory", true);
		startActivityForResult(intent, 0);
	}
}
