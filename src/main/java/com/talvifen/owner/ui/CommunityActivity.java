/*
 * Shows a pickable list of communities, or of service-phone categories in category mode, and then
 * either returns the pick or applies it. Intent extras choose the mode. Category mode loads
 * categories and returns the tapped item's id. Change mode fetches the chosen project's service
 * types into the local content provider, saves the project to preferences and closes or moves on.
 * Any other mode returns the tapped or scanned project to the caller. The adapter and every load
 * task share one backing list, which each task refills in place on the UI thread.
 */
package com.talvifen.owner.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.RoadAccess;
import com.talvifen.model.Service;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.zxing.view.MipcaActivityCapture;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class CommunityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Request code for the scanner activity; onActivityResult acts only on this code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * mRoadAccess is the list the adapter draws and is changed in place so the adapter keeps its
	 * reference. mRoadAccessTemp holds the parsed result of the latest project search.
	 */
	private List<RoadAccess> mRoadAccess,mRoadAccessTemp;

	private TextView mTvTitle;

	private TextView mTvSearch;

	private EditText mEtSearch;

	private ListView mListView;

	private LinearLayout mSearchLayout;

	private BaseAdapter mAdapter;

	/**
	 * Stamped only when the search button starts a request and used only to log elapsed seconds,
	 * so the first load from init is timed from the field's prior value.
	 */
	private long mRequestTime;

	private BaseDialog dialog;

	/**
	 * Project picked in change mode, held here so ChooseCommThread can save it to preferences only
	 * after the service list loads.
	 */
	private String mDefaultProjectId;

	private String mDefaultProjectName;

	private String mDefaultBuilding;

	/**
	 * When true (the default), a pick is applied here instead of being returned to the caller.
	 */
	private boolean mIsChangeComm = true;

	/**
	 * Category mode hides search and scan, loads phone categories and returns the chosen category
	 * id.
	 */
	private boolean mCMRCategory;

	/**
	 * In change mode, decides whether a successful pick only closes this screen or also opens the
	 * main screen.
	 */
	private boolean isMyBlock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// The flags must be read before init, which branches on them for the title, visibility and
		// which loader runs.
		mIsChangeComm = getIntent().getBooleanExtra("mIsChangeComm", true);
		mCMRCategory = getIntent().getBooleanExtra("chooseCMRCategory", false);
		isMyBlock = getIntent().getBooleanExtra("IS_MY_BLOCK", false);

		init();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		if (null != mTvTitle) {
			if (mCMRCategory) {
				mTvTitle.setText("服务电话分类");
			} else {
				mTvTitle.setText(getString(R.string.choose_community));
			}
		}
		// Both header sides are shown; the right side holds the scan icon, which is hidden again
		// just below in category mode.
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) findViewById(R.id.imageRight);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.scan_for_commity_selector);
		if (mCMRCategory) {
			imageView.setVisibility(View.GONE);
		}
		// The list must exist before the adapter is built on it, since the adapter keeps this same
		// reference.
		mRoadAccess = new ArrayList<RoadAccess>();

		mSearchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		if (mCMRCategory) {
			mSearchLayout.setVisibility(View.GONE);
		} else {
			mSearchLayout.setVisibility(View.VISIBLE);
		}

		mTvSearch = (TextView) findViewById(R.id.tvSearch);
		mTvSearch.setOnClickListener(this);

		mEtSearch = (EditText) findViewById(R.id.etSearch);
		mEtSearch.setHint(R.string.input_community_name_hint);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		mAdapter = new RoadAccessAdapter(this, mRoadAccess);
		mListView.setAdapter(mAdapter);

		// The first project load uses the search box's current text as its name filter.
		if (mCMRCategory) {
			LoadCMRCategoryTask task = new LoadCMRCategoryTask();
			task.execute();
		} else {
			LoadProjectThread task = new LoadProjectThread(mEtSearch.getText()
					.toString());
			task.execute();
		}
	}

	/**
	 * Starts the scanner for a result; does nothing in category mode, where the scan icon is
	 * hidden.
	 */
	public void onRightClicked(View v) {
		if (!mCMRCategory) {
			Intent intent = new Intent();
			intent.setClass(CommunityActivity.this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		}
	}

	public void onBtnBackClicked(View v) {
		finish();
	}

	/**
	 * Percent-encodes a query value as UTF-8, e.g. "a b&c" becomes "a+b%26c". UTF-8 is always
	 * supported on the platform, so the checked exception is rethrown unchecked.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// The position indexes the same list the adapter draws, so it maps straight to the tapped
		// item.
		RoadAccess roadAccess = mRoadAccess.get(position);
		if (mCMRCategory) {
			Intent mIntent = new Intent();
			// Category items reuse RoadAccess, so the category id travels in the project-id field.
			mIntent.putExtra("mCMRCategoryId", roadAccess.getProjectId());
			CommunityActivity.this.setResult(RESULT_OK, mIntent);
			CommunityActivity.this.finish();
		} else if (mIsChangeComm) {
			// Stored before the request; preferences are written from these only if
			// ChooseCommThread succeeds.
			mDefaultProjectId = roadAccess.getProjectId();
			mDefaultProjectName = roadAccess.getProjectName();
			mDefaultBuilding = roadAccess.getProjectName();
			// An empty project id skips the request, so the tap has no effect.
			if (!PublicFunction.isStringNullOrEmpty(roadAccess.getProjectId())) {
				ChooseCommThread task = new ChooseCommThread(
						roadAccess.getProjectId());
				task.execute();
			}
		} else {
			Intent intent = new Intent();
			// Passing RoadAccess as an extra requires it to be Serializable or Parcelable.
			intent.putExtra("project", roadAccess);
			CommunityActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Reads mDatas live, so callers must change that list in place and call notifyDataSetChanged
	 * rather than swap it.
	 */
	private class RoadAccessAdapter extends BaseAdapter {
		private List<RoadAccess> mDatas;

		private Context mContext;

		public RoadAccessAdapter(Context context, List<RoadAccess> datas) {
			this.mContext = context;
			this.mDatas = datas;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their ViewHolder in the tag, so the lookup by id runs once per
			// row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.community_item, null);
				holder.project = (TextView) convertView
						.findViewById(R.id.projectName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.project.setText(mDatas.get(position).getProjectName());
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView project;
	}

	@Override
	public void onLeftClicked(View view) {
		// Category mode closes at once; other modes ask for confirmation first.
		if (mCMRCategory) {
			finish();
		} else {
			String remind = getResources().getString(
					R.string.confirm_cancel_project);
			dialog = BaseDialog.getDialog(CommunityActivity.this,
					getString(R.string.tips), remind,
					getString(R.string.text_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismisses through the field, which holds the dialog built and shown
							// below.
							CommunityActivity.this.dialog.dismiss();
							finish();
						}
					}, getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommunityActivity.this.dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search text view starts a load; the request time is stamped first for the
		// response-time log.
		if (v == mTvSearch) {
			mRequestTime = System.currentTimeMillis();
			LoadProjectThread task = new LoadProjectThread(mEtSearch.getText()
					.toString());
			task.execute();
		}
	}

	/**
	 * 
	 * 加载项目列表
	 * 
	 */
	private class LoadProjectThread extends AsyncTask<Void, Void, Integer> {
		private String keyword;

		public LoadProjectThread(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes read by onPostExecute: 1 success, -1 I/O failure shown as no
			// connection, 0 any other failure. ClientProtocolException is caught before
			// IOException, its supertype, so protocol errors map to 0.
			int result;
			ParseTool tool = new ParseTool();
			String url = "http://owner-portal.example/qpi/rest/projectInfo/simpleProjectList?projectName="
					+ encodeQueryValue(keyword) + "&usePtSetting=1&accountType=1";
			Log.i("url:" + url);
			// Cleared first so that a failed request leaves onPostExecute nothing to add.
			mRoadAccessTemp = null;
			try {
				// A null stream counts as failure (0) and is not parsed.
				InputStream is = tool.getUrlDataOfGet(url, false);
				if (is != null) {
					mRoadAccessTemp = tool.getProjectList(is);
					result = 1;
				} else {
					result = 0;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.loading));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.i("response time:"
					+ ((System.currentTimeMillis()) - mRequestTime) / 1000 + "s");

			dismissLoadingDialog();
			// The display is cleared even on failure, so a failed search shows an empty list along
			// with a toast.
			mRoadAccess.clear();
			if (mRoadAccessTemp != null) {
				mRoadAccess.addAll(mRoadAccessTemp);	
			}
			mAdapter.notifyDataSetChanged();
			// Result 1 shows no toast, even when the server returned no projects.
			if (result == 0) {
				showCustomToast(getString(R.string.load_fail));
			} else if (result == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			}
		}
	}

	/**
	 * 
	 * 选择小区
	 * 
	 */
	private class ChooseCommThread extends AsyncTask<Void, Void, Integer> {
		private String projectId;

		public ChooseCommThread(String projectId) {
			this.projectId = projectId;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			ParseTool tool = new ParseTool();
			// Service types depend on both the chosen project and the stored user id.
			String url = "http://owner-portal.example/qpi/rest/crmServiceInfo/serviceTypeList?projectId="
					+ encodeQueryValue(projectId)
					+ "&userId="
					+ encodeQueryValue(PublicFunction.getPrefString("userId", ""));
			Log.i("load service url:" + url);
			try {
				InputStream is = tool.getUrlDataOfGet(url, false);
				// Parsing runs before the delete, so a parse failure leaves the previously stored
				// services untouched.
				List<Service> list = tool.getServiceList(is);
				// Existing home-service rows are wiped and then replaced row by row with this
				// project's list.
				getContentResolver().delete(OProvider.HOME_SERVICE_URI, null,
						null);
				ContentValues values;
				for (Service service : list) {
					values = new ContentValues();
					values.put("service_id", service.getId());
					values.put("service_code", service.getCode());
					values.put("service_name", service.getName());
					values.put("is_default",
							Integer.valueOf(service.getIsDefault()));
					getContentResolver().insert(OProvider.HOME_SERVICE_URI,
							values);
				}
				result = 1;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.choosing_community));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Preferences change only after the service list is stored, so a failed request keeps
			// the earlier default project.
			if (result == 1) {
				PublicFunction.setPrefString("default_project_name",
						mDefaultProjectName);
				PublicFunction.setPrefString("default_project_id",
						mDefaultProjectId);
				// With IS_MY_BLOCK set, success only closes this screen. Otherwise it sends the
				// broadcast, starts the main screen, sets result code -100 for the caller and then
				// closes.
				if (isMyBlock) {
					CommunityActivity.this.finish();
				} else {
					CommunityActivity.this.sendBroadcast(new Intent(
							"not_choose_login"));
					Intent intent = new Intent(CommunityActivity.this,
							MainActivity.class);
					CommunityActivity.this.startActivity(intent);
					CommunityActivity.this.setResult(-100);
					CommunityActivity.this.finish();
				}
			} else if (result == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			} else {
				showCustomToast(getString(R.string.request_fail));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled scan leaves the screen as it was.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String tempScan = data.getStringExtra("result");
					// A scan is accepted only if splitting on '@' gives at least three parts; the
					// first becomes the id and the second the name. E.g. "12@Garden@x" yields id
					// "12" and name "Garden". "12@Garden@" is rejected because split drops the
					// trailing empty part.
					if (tempScan != null && tempScan.split("@").length >= 3) {
						RoadAccess ra = new RoadAccess();
						ra.setProjectId(tempScan.split("@")[0]);
						ra.setProjectName(tempScan.split("@")[1]);
						if (mIsChangeComm) {
							mDefaultProjectId = ra.getProjectId();
							mDefaultProjectName = ra.getProjectName();
							mDefaultBuilding = ra.getProjectName();
							// Unlike a tap, a scanned pick also needs a stored user id before the
							// request is sent; without one nothing happens.
							if (!PublicFunction.isStringNullOrEmpty(ra
									.getProjectId())
									&& !PublicFunction.isStringNullOrEmpty(PublicFunction
											.getPrefString("userId", ""))) {
								ChooseCommThread task = new ChooseCommThread(
										ra.getProjectId());
								task.execute();
							}
						} else {
							Intent intent = new Intent();
							intent.putExtra("project", ra);
							CommunityActivity.this.setResult(
									RESULT_OK, intent);
							finish();
						}
					} else {
						showCustomToast("不符合扫描要求");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the phone categories once at start; mLoadResult records why a null result came back.
	 */
	private class LoadCMRCategoryTask extends
			AsyncTask<Void, Void, ArrayList<RoadAccess>> {

		private int mLoadResult = 1;

		@Override
		protected ArrayList<RoadAccess> doInBackground(Void... params) {
			String url = "http://owner-portal.example/qpi/rest/goodsModuleInfo/getCrmPhoneCategoryList";
			// This local shadows the activity's list; the shared list is filled only on the UI
			// thread in onPostExecute.
			List<RoadAccess> mRoadAccess = null;
			ParseTool tool = new ParseTool();
			try {
				InputStream is = tool.getUrlDataOfGet(url, false);
				mRoadAccess = tool.getCMRCategoryList(is);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mLoadResult = 0;
			} catch (IOException e) {
				e.printStackTrace();
				mLoadResult = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				mLoadResult = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mLoadResult = 0;
			}
			// The cast requires getCMRCategoryList to return an ArrayList or null.
			return (ArrayList<RoadAccess>) mRoadAccess;
		}

		@Override
		protected void onPostExecute(ArrayList<RoadAccess> result) {
			super.onPostExecute(result);
			// A non-empty result is shown whatever mLoadResult holds. An empty or null one gets a
			// message by cause, and 1 there means the request succeeded but returned no items.
			if (null != result && result.size() > 0) {
				mRoadAccess.clear();
				mRoadAccess.addAll(result);
				mAdapter.notifyDataSetChanged();
			} else if (mLoadResult == 0) {
				showCustomToast(getString(R.string.load_fail));
			} else if (mLoadResult == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			} else {
				showCustomToast("暂时没有数据");
			}
		}
	}
}
