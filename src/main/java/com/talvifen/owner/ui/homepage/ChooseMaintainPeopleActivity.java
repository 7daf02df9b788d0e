/*
 * Shows a paged, pull-to-refresh list of maintenance staff for the project id passed in the
 * launching intent, and returns the tapped person to the caller. Each refreshData call starts a
 * LoadThread, which captures the current pageNum, fetches ten rows over HTTP GET, parses the JSON
 * userList into MaintainUser objects and posts them to mHandler. The handler runs on the main
 * thread, stops both refresh indicators, and on success appends the page to maintainUserList, the
 * list the adapter and onItemClick read. pageNum is state shared across threads: a pull-down
 * resets it to 1 before loading, and only the handler advances it, once a page arrives.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.MaintainUser;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseMaintainPeopleActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Next page to request, starting at 1. A LoadThread reads it when constructed and only the
	 * handler increments it, so a failed load leaves it unchanged and the next pull-up asks for
	 * the same page again.
	 */
	private int pageNum = 1;
	/**
	 * Rows the adapter draws and onItemClick indexes; only code on the main thread changes it.
	 */
	private List<MaintainUser> maintainUserList = new ArrayList<MaintainUser>();
	/**
	 * Each LoadThread fills its own list with just the page being loaded instead, which is then
	 * appended to maintainUserList on the main thread. The adapter only reads maintainUserList.
	 */
	private List<MaintainUser> maintainUserListTemp = new ArrayList<MaintainUser>();
	/**
	 * Distinct message codes that tell the handler which outcome a LoadThread is reporting.
	 */
	private static final int LOAD_SUCCESS = 258;
	private static final int LOAD_FAIL = 259;
	private static final int NOT_CONNECT_TO_SERVER = 260;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	/**
	 * A Handler built with no Looper binds to the thread creating the activity, the main thread,
	 * so handleMessage may touch views and maintainUserList.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each outcome closes the dialog if shown and ends both pull indicators, so neither
			// stays in the refreshing state after a load finishes.
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			mPListView.onPullDownRefreshComplete();
			mPListView.onPullUpRefreshComplete();
			switch (msg.what) {
			case LOAD_SUCCESS:
				// Page 1 means first open or pull-down, so the old rows go first. Example: after
				// pages 1 and 2 load, pageNum is 3, and a pull-up appends rows 21 to 30.
				// A page that is no longer the one expected came from an outdated request.
				if (msg.arg1 != pageNum) {
					// Example: a pull-up for page 3 is still running when a pull-down resets
					// pageNum to 1; its result carries arg1 3 and is dropped, leaving the list and
					// pageNum untouched.
					break;
				}
				if (pageNum == 1) {
					maintainUserList.clear();
				}
				pageNum++;
				// msg.obj is the list one LoadThread built for its page alone; the cast holds
				// because LOAD_SUCCESS is only sent with such a list.
				maintainUserList.addAll((List<MaintainUser>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			// The list is redrawn but neither the rows nor pageNum change.
			case LOAD_FAIL:
				mAdapter.notifyDataSetChanged();
				showCustomToast(getString(R.string.request_fail));
				break;
			// Only a toast is shown here; the adapter is not notified.
			case NOT_CONNECT_TO_SERVER:
				showCustomToast(getString(R.string.not_connect_to_server));
				break;
			default:
				break;
			}
		}
	};
	private BaseAdapter mAdapter;
	private PullToRefreshListView mPListView;
	private ListView mListView;
	private long mRequestTime;
	private String mProjectId;
	private TextView mTvTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain tvTitle, leftLayout and listView, which are looked up right
		// after.
		setContentView(R.layout.activity_pulltorefresh_list);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("选择维修人员");
		// This id is put into every request URL; if the extra is absent, string concatenation
		// inserts the text "null".
		mProjectId = getIntent().getStringExtra("projectId");
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mPListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView = mPListView.getRefreshableView();
		// Scrolling to the end then fires onPullUpToRefresh, which loads the page pageNum already
		// holds.
		mPListView
				.setScrollLoadEnabled(true);
		mAdapter = new MaintainAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(getResources().getDrawable(R.color.transparent));
		// The gap between rows is 18 pixels, drawn with a transparent divider.
		mListView.setDividerHeight(18);
		mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The reset has to come before refreshData because the new LoadThread copies
				// pageNum when it is constructed.
				pageNum = 1;
				refreshData();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});
		// The view is cleared before each load, and null placeholders leave it empty for an
		// empty URI and on failure. Images are cached in memory and on disk, with corners rounded by 20.
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		// First load, for page 1.
		refreshData();
	}

	/**
	 * Each call starts an independent thread; when loads overlap, the handler keeps only the
	 * result whose page number equals pageNum.
	 */
	public void refreshData() {
		LoadThread mLoadtThread = new LoadThread();
		mLoadtThread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes maintainUserList directly, and putExtra accepts the object only because
		// MaintainUser is Serializable or Parcelable.
		intent.putExtra("maintainUser", maintainUserList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reads maintainUserList on every call, so notifyDataSetChanged after the handler changes the
	 * list is enough to redraw; item ids are just positions.
	 */
	class MaintainAdapter extends BaseAdapter {

		public MaintainAdapter() {

		}

		@Override
		public int getCount() {
			return maintainUserList.size();
		}

		@Override
		public Object getItem(int position) {

			return maintainUserList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder mViewHolder;
			// Child views are inflated and looked up only for a new row; a recycled row gets them
			// back from its tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						ChooseMaintainPeopleActivity.this).inflate(
						R.layout.item_maintain_user, null);
				mViewHolder.mTvName = (TextView) convertView
						.findViewById(R.id.name);
				mViewHolder.mTvWorkState = (TextView) convertView
						.findViewById(R.id.workstate);
				mViewHolder.mTvNumber = (TextView) convertView
						.findViewById(R.id.number);
				mViewHolder.mTvSignState = (TextView) convertView
						.findViewById(R.id.signstate);
				mViewHolder.mTvSpecialtyName = (TextView) convertView
						.findViewById(R.id.specialty);
				mViewHolder.mIvPic = (ImageView) convertView
						.findViewById(R.id.picpath);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.mTvName.setText(maintainUserList.get(position)
					.userName);
			// A workState of "1" selects the first label; any other value, including a missing
			// field, selects the second.
			mViewHolder.mTvWorkState.setText("1".equals(maintainUserList
					.get(position).workState) ? "维修中" : "空闲");
			mViewHolder.mTvNumber.setText(maintainUserList.get(position)
					.jobNumber);
			mViewHolder.mTvSignState.setText(maintainUserList.get(position)
					.punchCard);
			mViewHolder.mTvSpecialtyName.setText(maintainUserList.get(position)
					.specialtyName);
			// The image URL is a fixed server prefix followed by the row's attachment path.
			String path = "http://property.example/qpi/"
					+ maintainUserList.get(position).attachment;
			displayImage(path, mViewHolder.mIvPic);

			return convertView;
		}
	}

	/**
	 * Loads url into the view with the shared mOptions; the listener callbacks only log.
	 */
	private void displayImage(String url, ImageView full_image) {
		mImageLoader.displayImage(url, full_image, mOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.i("onLoadingStarted imageUri:" + imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						System.out.println("下载图片失败");
						Log.i("onLoadingFailed imageUri:" + imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:" + imageUri);
						if (loadedImage != null) {
							final int imgW = loadedImage.getWidth();
							final int imgH = loadedImage.getHeight();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}
	/**
	 * Holds one row's child views and is stored as that row's tag.
	 */
	class ViewHolder {
		TextView mTvName;
		TextView mTvWorkState;
		TextView mTvNumber;
		ImageView mIvPic;
		TextView mTvSignState;
		TextView mTvSpecialtyName;
	}

	/**
	 * Loads one page off the main thread and reports it to mHandler as a single message.
	 */
	private class LoadThread extends Thread {
		/**
		 * Initialized on the creating (main) thread, so the request and the arg1 of its result
		 * both use the page current when refreshData ran, even if pageNum changes before the reply
		 * arrives.
		 */
		private final int mPage = pageNum;
		public void run() {
			ParseTool mParseTool = new ParseTool();
			try {

				// perSize fixes a page at ten rows, so page n covers rows 10n-9 to 10n.
				String url = "http://property.example/qpi/rest/mtainTaskInfo/getTeamUserListByProjectId" + "?"
						+ "projectId" + "=" + mProjectId + "&"
						+ "pageNum" + "=" + mPage + "&"
						+ "perSize" + "=10";
				Log.i("load service order url:" + url);
				// A new list per load holds only this page's rows.
				List<MaintainUser> maintainUserListTemp = new ArrayList<MaintainUser>();
				// A null result from the fetch is reported as an ordinary request failure.
				String result = mParseTool.getStringDataOfGet(url, false);
				if (result == null) {
					mHandler.sendEmptyMessage(LOAD_FAIL);
				} else {
					try {
						JSONObject mJsonObject = new JSONObject(result);
						// If userList is missing, optString gives an empty string, the JSONArray
						// constructor throws, and the catch below reports LOAD_FAIL.
						JSONArray mJsonArray = new JSONArray(
								mJsonObject.optString("userList"));
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject jo = mJsonArray.getJSONObject(i);
							MaintainUser mMaintainUser = new MaintainUser();
							mMaintainUser.userId = jo
									.optString("userId");
							mMaintainUser.userName = jo
									.optString("userName");
							mMaintainUser.jobNumber = jo
									.optString("jobNumber");
							// The server field allSpecialtyName fills specialtyName, which the
							// row's specialty view shows.
							mMaintainUser.specialtyName = jo
									.optString("allSpecialtyName");
							mMaintainUser.telephone = jo
									.optString("telephone");
							mMaintainUser.punchCard = jo
									.optString("punchCard");
							mMaintainUser.workState = jo
									.optString("workState");
							mMaintainUser.attachment = jo
									.optString("attachment");
							maintainUserListTemp.add(mMaintainUser);
						}
						// arg1 carries the page number the handler checks against pageNum.
						mHandler.obtainMessage(LOAD_SUCCESS, mPage, 0,
								maintainUserListTemp).sendToTarget();
					} catch (Exception e) {
						// Any parse error discards the whole page; no partial list is posted.
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}
			} catch (IOException e) {
				// An IOException during the request produces the not-connected toast rather than
				// the generic failure.
				e.printStackTrace();
				mHandler.sendEmptyMessage(NOT_CONNECT_TO_SERVER);
			} catch (URISyntaxException e) {
				// A URISyntaxException produces the same generic failure message as a bad
				// response.
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}
		}
	}
}
