/*
 * Shows the signed-in owner's property addresses, loaded from the server, and lets the user pick,
 * edit, delete or mark one as default. LoadTask fetches the list off the UI thread into
 * mRoadAccessTemp. Its onPostExecute refills mRoadAccess, which the adapter also holds, filters it
 * by caller and sorts default entries first. Set-default and delete requests run through
 * BackgroudTask, and on success it starts a fresh LoadTask. Adding an address through the footer
 * row, or editing one, also triggers a reload once the child screen returns RESULT_OK.
 */
package com.talvifen.owner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.RoadAccess;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 用於顯示業主的房屋地址列表，用戶可點擊房屋地址item查看相關信息
 */
public class RoadAccessActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Action codes given to BackgroudTask; doInBackground checks only for SET_DEFAULT_ROAD_ACCESS
	 * and treats any other value as a delete.
	 */
	private static final int DELETE_ROAD_ACCESS = 259;
	private static final int SET_DEFAULT_ROAD_ACCESS = 258;
	private TextView mTvTitle;
	/**
	 * The adapter holds this same list instance, so LoadTask clears and refills it in place rather
	 * than replacing it, and notifyDataSetChanged then shows the new rows.
	 */
	private List<RoadAccess> mRoadAccess;
	/**
	 * Filled by LoadTask on the background thread and copied into mRoadAccess only in
	 * onPostExecute on the UI thread.
	 */
	private List<RoadAccess> mRoadAccessTemp;
	private ListView mListView;
	private BaseAdapter mAdapter;
	/**
	 * When true, tapping a row hands the chosen address back to the caller, and the set-as-default
	 * button is hidden on every row.
	 */
	private boolean mIsTakePro = false;
	private View mView;
	private long mRequestTime;
	/**
	 * Name of the calling screen, read from the intent; it decides footer visibility, the type
	 * query value and whether only authenticated entries are listed.
	 */
	private String isFrom;
	/**
	 * Sent as the type query parameter; it stays empty unless the screen was opened from
	 * ConfirmOrderActivity, where it becomes "2" before the first load reads it.
	 */
	private String type = ""; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		mIsTakePro = getIntent().getBooleanExtra("mIsTakePro", false);
		
		if(!PublicFunction.isStringNullOrEmpty(getIntent().getStringExtra("isFrom"))){
			isFrom = getIntent().getStringExtra("isFrom");
		}
		// init must run before the first LoadTask, because onPostExecute uses mListView, mView and
		// mAdapter, and doInBackground reads type.
		init();
		LoadTask task = new LoadTask();
		task.execute();
	}
	
	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.road_access_management));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		
		mRoadAccess = new ArrayList<RoadAccess>();
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new RoadAccessAdapter(this, mRoadAccess);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// The footer row is only inflated here; LoadTask attaches it to the list after each
		// successful load.
		mView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer, null, false);
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoadAccessActivity.this, NewRoadAccessActivity.class);
				// onActivityResult ignores the request code, so any RESULT_OK from this screen or
				// the edit screen reloads the list.
				startActivityForResult(intent, 0);
					
				}
		});
		// Callers from AppointmentActivity may only pick existing authenticated properties, so the
		// add-address footer is hidden.
		if(!PublicFunction.isStringNullOrEmpty(isFrom)&&isFrom.equals("AppointmentActivity")){
			mView.setVisibility(View.GONE);
			mView.setSelected(false);
		}
		/**
		 * 从ConfirmOrderActivity进入时，将type置为2.
		 */
		if(!PublicFunction.isStringNullOrEmpty(isFrom)&&isFrom.equals("ConfirmOrderActivity")){
			type = "2" ;
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			LoadTask task = new LoadTask();
			task.execute();
		}
	}

	@Override
	public void onLeftClicked(View view) {
		finish();
	}
	
	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mRoadAccess directly; the footer sits after all data rows.
		RoadAccess ra = mRoadAccess.get(position);
		if (mIsTakePro) {
			Intent intent = new Intent();
			intent.putExtra("RoadAccess", ra);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Only entries without a building id open the editor; tapping other entries does
			// nothing in this mode.
			if (PublicFunction.isStringNullOrEmpty(ra.getBuildingId())) {
				Intent intent = new Intent(this, NewRoadAccessActivity.class);
				intent.putExtra("RoadAccess", ra);
				startActivityForResult(intent, 1);
			}
		}
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		RoadAccess ra = mRoadAccess.get(position);
		// Authenticated entries cannot be deleted. Returning true consumes the long press in both
		// cases, so no click is also delivered.
		if (!ra.isAuthType()) {
			BaseDialog dialog = BaseDialog.getDialog(this, getString(R.string.tips), getString(R.string.confirm_delete_building), getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int arg1) {
					dialogInterface.dismiss();
					// The task reads the road id at mPosition when it runs, so it deletes whatever
					// entry is at that index in mRoadAccess at that moment.
					BackgroudTask task = new BackgroudTask(position, DELETE_ROAD_ACCESS);
					task.execute();
				}
			}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int arg1) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
		}
		return true;
	}

	private class RoadAccessAdapter extends BaseAdapter {
		private Context mContext;
		private List<RoadAccess> mDatas;

		public RoadAccessAdapter(Context context, List<RoadAccess> datas) {
			mContext = context;
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.road_access_list_item, null);
				holder.contactName = (TextView) view.findViewById(R.id.contactName);
				holder.contactTel = (TextView) view.findViewById(R.id.contactPhone);
				holder.project = (TextView) view.findViewById(R.id.projectName);
				//不展示项目名称
				holder.project.setVisibility(View.GONE);
				holder.address = (TextView) view.findViewById(R.id.roadAccess);
				holder.default_tv = (TextView) view.findViewById(R.id.default_tv);
				// The layout's original text colours and background are saved once per inflated
				// view, so a recycled view can be restored after showing the "set as default"
				// style.
				holder.defaultTextColors = holder.default_tv.getTextColors();
				holder.defaultBackground = holder.default_tv.getBackground();
				holder.is_auth = (TextView) view.findViewById(R.id.isAuth);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			RoadAccess road = mDatas.get(position);
			//联系人
			if(!PublicFunction.isStringNullOrEmpty(road.getContactName())){
				
			}
			holder.contactName.setText(road.getContactName());
			//联系方式
			if(!PublicFunction.isStringNullOrEmpty(road.getContactTel())){
				
			}
			holder.contactTel.setText(road.getContactTel());
			//项目名称
			if(!PublicFunction.isStringNullOrEmpty(road.getProjectName())){
				holder.project.setText(road.getProjectName());
			}else {
				holder.project.setText("（无项目）");
			}
			//地址
			holder.address.setText(road.getFullAddress());
			boolean isDefault = road.isDefault();
			// A default entry shows the saved original style and does not respond to clicks.
			if(isDefault){
				holder.default_tv.setText(getString(R.string.default_text));
				holder.default_tv.setTextColor(holder.defaultTextColors);
				holder.default_tv.setBackgroundDrawable(holder.defaultBackground);
				holder.default_tv.setClickable(false);
			}else {
			
				//设为默认
				holder.default_tv.setText(getString(R.string.set_as_default));
				holder.default_tv.setTextColor(getResources().getColorStateList(R.color.btn_cancle_order_color));
				holder.default_tv.setClickable(true);
				holder.default_tv.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_satellite_red);
				// A new listener is set on every bind, so a recycled view always sends the
				// position it is currently showing.
				holder.default_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BackgroudTask task = new BackgroudTask(position, SET_DEFAULT_ROAD_ACCESS);
						task.execute();
					}
				});
			}
			//mIsTakePro为true时，默认按钮隐藏
			if(mIsTakePro){
				holder.default_tv.setVisibility(View.GONE);
			}else {
				holder.default_tv.setVisibility(View.VISIBLE);
			}

			
			// Authenticated entries get the marker text, and their row view is disabled.
			if(!road.isAuthType()){
				holder.is_auth.setText("");
				view.setEnabled(true);
			}else {
				holder.is_auth.setText("("+getString(R.string.is_authed)+")");
				view.setEnabled(false);
			}
			return view;
		}
	}

	private static class ViewHolder {
		public TextView address;
		public TextView default_tv;
		public ColorStateList defaultTextColors;
		public Drawable defaultBackground;
		public TextView project;
		public TextView contactName,contactTel,is_auth;
	}

	/**
	 * Returns 1 on a parsed response, 0 when there is no stream or on a URI or XML error, and -1
	 * on an IOException. onPostExecute shows "not connected" for -1 and a generic failure toast
	 * for 0.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			InputStream is = null;
			try {
				String userid = PublicFunction.getPrefString("userId", "");
				String url = "http://property.example/qpi/rest/crmServiceInfo/crmBuildLocation?userId="+userid+"&type="+type;
				Log.i("url:" + url);
				
				mRequestTime = System.currentTimeMillis();
				is = tool.getUrlDataOfGet(url, false);
				// Integer division gives whole seconds; for example, 2500 ms is logged as "2s".
				Log.i("response time:" + (System.currentTimeMillis() - mRequestTime) / 1000 + "s");
				if (is == null) {
					return 0;
				}
				
				
				mRoadAccessTemp = tool.getBuildingList(is);
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (result == 1) {
				// Removing the footer before adding it keeps repeated loads from stacking
				// duplicate footers, and setting the adapter again afterwards makes the list
				// include the footer.
				mListView.removeFooterView(mView);
				mListView.addFooterView(mView);
				mListView.setAdapter(mAdapter);
				mRoadAccess.clear();
				if(mRoadAccessTemp != null){
					
					//从AppointmentActivity进入时，只展示已认证的房产
					if(!PublicFunction.isStringNullOrEmpty(isFrom)&&isFrom.equals("AppointmentActivity")){
						for(RoadAccess ra:mRoadAccessTemp){
							if(ra.isAuthType()){
								mRoadAccess.add(ra);
							}
						}
					}else {
						mRoadAccess.addAll(mRoadAccessTemp);							
					}
				}
				// Collections.sort is stable, so default entries move to the top while each group
				// keeps the server's order.
				Collections.sort(mRoadAccess, new BuildingComparator());
				mAdapter.notifyDataSetChanged();
			} else if (result == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			} else {
				showCustomToast(getString(R.string.request_fail));
			}
		}
	}
	
	private class BuildingComparator implements Comparator<RoadAccess> {

		@Override
		public int compare(RoadAccess ra1, RoadAccess ra2) {
			// For example, if ra1 is default and ra2 is not, the result is -1 and ra1 sorts first;
			// two entries with the same flag compare equal.
			return ra1.isDefault() == ra2.isDefault() ? 0 : ra1.isDefault() ? -1 : 1;
		}
	}
	
	/**
	 * Sends a set-default or delete POST for one list position. The result comes from the server
	 * response, and 1 means success.
	 */
	private class BackgroudTask extends AsyncTask<Void, Void, Integer> {
		private int mPosition;
		private int mType;

		public BackgroudTask(int position, int type) {
			mPosition = position;
			mType = type;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			String url;
			InputStream is = null;
			int result = 0;
			try {
				Map<String, String> p = new HashMap<String, String>();
				if (SET_DEFAULT_ROAD_ACCESS == mType) {
					String userid = PublicFunction.getPrefString("userId", "");
					url = "http://property.example/qpi/rest/crmServiceInfo/setDefaultLocation";
					p.put("userId", userid);
					p.put("relateId", mRoadAccess.get(mPosition).getRoadId());
					Log.i("url:" + url + "?relateId=" + p.get("relateId") + "&userId=" + p.get("userId"));

				} else {
					url = "http://property.example/qpi/rest/crmServiceInfo/deleteCrmLocation";
					p.put("relateId", mRoadAccess.get(mPosition).getRoadId());
					Log.i("url:" + url + "?relateId=" + p.get("relateId"));
				}
				mRequestTime = System.currentTimeMillis();
				is = tool.getUrlDataOfPost(url, p ,-1);
				Log.i("response time:" + (System.currentTimeMillis() - mRequestTime) / 1000 + "s");
				result = tool.getResult(is);
				Log.i("result=" + result);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a null stream or a parse error, is reported as 0, which
				// onPostExecute shows as a failed request.
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			// After a success the whole list is fetched again instead of being patched locally, so
			// default flags and deletions match the server.
			if (result == 1) {
				LoadTask task = new LoadTask();
				task.execute();
			} else {
				showCustomToast(getString(R.string.request_fail));
			}
		}
	}
}
