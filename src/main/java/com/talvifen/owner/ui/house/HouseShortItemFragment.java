/*
 * Shows the current user's released house listings of the type given by recordType(), one page at
 * a time, and lets the user open or delete an entry. A load starts whenever the tab becomes
 * visible or on pull-down (page 1), and a pull-up loads the next page. LoadTask fetches the page
 * in the background into mInfoTemp, and its onPostExecute merges that page into mInfo, the list
 * SpecialAdapter draws. A tap opens the detail screen with the entry's audit state. A long press
 * stores the record id in record, asks for confirmation, and DeleteTask posts the deletion and
 * reloads page 1 on success.
 */
package com.talvifen.owner.ui.house;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.model.HouseInfoPublish;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class HouseShortItemFragment extends BaseFrag implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Context mContext;
	private List<HouseInfoPublish> mInfo;
	private List<HouseInfoPublish> mInfoTemp;
	private BaseAdapter mAdapter;
	/**
	 * Items asked for per request, sent as pageSize.
	 */
	private final int mPageSize = 10;
	/**
	 * 1-based page sent as pageNum; pull-up raises it before loading and a failed later-page load
	 * lowers it again, so it tracks the last page that loaded.
	 */
	private int mCurrPage = 1;
	private PullToRefreshListView pullListView = null;
	private ListView listView;
	private View mRootLayout;

	private View rootView;

	/**
	 * Id of the entry picked by the latest long press; DeleteTask reads it when it runs, so it
	 * must be set before the task starts.
	 */
	private String record;

	private boolean mIsVisible = false;
	private boolean mIsFirstLoad = true;

	private String checked = "未知";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused when the view is recreated, so the list and
		// its data persist; it is then detached from any earlier parent, because a view can have
		// only one parent and adding it again would throw IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.house_sales_publish, null);
			initView(rootView);
		}

		ViewGroup group = (ViewGroup) rootView.getParent();

		if (group != null) {
			group.removeView(rootView);
		}

		return rootView;
	}

	private void initView(View view) {

		mContext = getActivity();
		mInfo = new ArrayList<HouseInfoPublish>();

		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.publish_view);
		// Enabled at first; each LoadTask result later switches it from the first item's hasNext
		// flag.
		pullListView.setScrollLoadEnabled(true);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page 1 makes onPostExecute clear mInfo before adding, so a pull-down
						// replaces the list instead of appending.
						mCurrPage = 1;
						new LoadTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after pages 1 and 2 have loaded, this sets 3; if page 3 comes
						// back empty, onPostExecute sets it back to 2 and the next pull-up asks
						// for 3 again.
						mCurrPage++;
						new LoadTask().execute();

					}

				});

		listView = pullListView.getRefreshableView();

		listView.setDivider(getResources().getDrawable(R.color.divider_bg));

		// The adapter holds this same mInfo instance, so changing mInfo and calling
		// notifyDataSetChanged refreshes the rows.
		listView.setAdapter(mAdapter = new SpecialAdapter(mInfo, mContext));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		mRootLayout = view.findViewById(R.id.publish_root_layout);

		// Kept hidden until a page-1 load returns result 1 or 2.
		mRootLayout.setVisibility(View.INVISIBLE);

	}

	public HouseShortItemFragment() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (getUserVisibleHint()) {
			mIsVisible = true;
			// The test passes whenever isVisibleToUser is true, so each time the tab is shown the
			// list reloads from page 1, not only on the first showing.
			if (mIsVisible && mIsFirstLoad || isVisibleToUser) {
				mIsFirstLoad = false;
				mCurrPage = 1;
				new LoadTask().execute();
			}

		} else {
			mIsVisible = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/** The listings of this tab: 1 short rent (HouseLongItemFragment: 0 long rent). */
	protected int recordType() {
		return 1;
	}

	/**
	 * Result codes: 1 for a non-empty page, 2 for a null or empty list, -1 for an I/O error, and 0
	 * for a parse or URI error.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			ParseTool tool = new ParseTool();
			InputStream input;
			int result = -1;

			try {
				// An empty user id is sent if none is stored.
				String userid = PublicFunction.getPrefString("userId", "");
				// Example: page 2 of this tab requests recordType=1&pageSize=10&pageNum=2.
				String path = "http://api.example/qpi/rest/houseInfo/releasedHouseList?userId="
						+ userid + "&recordType=" + recordType() + "&pageSize="
						+ mPageSize + "&pageNum=" + mCurrPage;
				input = tool.getUrlDataOfGet(path, false);
				// If the request throws first, this line is skipped and mInfoTemp keeps the
				// previous page.
				mInfoTemp = tool.getHouseList(input);
				if (mInfoTemp != null && mInfoTemp.size() != 0) {
					result = 1;
				} else {
					result = 2;
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = -1;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result = 0;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Shown for both pull directions and dismissed at the end of onPostExecute.
			showLoadingDialog(getString(R.string.submitting_request));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both indicators are completed whichever gesture started the load, so the active one
			// always stops.
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();

			if (mInfoTemp != null) {
				if (mInfoTemp.size() > 0) {
					HouseInfoPublish h = mInfoTemp.get(0);
					// Only the first item's hasNext flag decides whether pull-up loading stays on;
					// a null or empty page leaves the setting as it was.
					if (!h.isHasNext()) {
						pullListView.setScrollLoadEnabled(false);
					} else {
						pullListView.setScrollLoadEnabled(true);
					}
				}
			}

			// Page 1 clears mInfo first, so after an empty or failed load the list shows nothing;
			// results -1 and 0 also hide the root layout.
			if (mCurrPage == 1) {
				mInfo.clear();

				if (result == 1) {
					mRootLayout.setVisibility(View.VISIBLE);
					mInfo.addAll(mInfoTemp);
					mAdapter.notifyDataSetChanged();
				} else if (result == 2) {
					mRootLayout.setVisibility(View.VISIBLE);
					showCustomToast(getResources().getString(
							R.string.visitor_reason_get_fail));
					mAdapter.notifyDataSetChanged();
				} else if (result == -1) {
					mRootLayout.setVisibility(View.INVISIBLE);
					showCustomToast(getString(R.string.not_connect_to_server));
					mAdapter.notifyDataSetChanged();
				} else {
					mRootLayout.setVisibility(View.INVISIBLE);
					showCustomToast(getString(R.string.request_fail));
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// Later pages are appended only on result 1; any other result rolls mCurrPage back
				// so the same page is asked for next time.
				if (result == 1) {
					mInfo.addAll(mInfoTemp);
					mAdapter.notifyDataSetChanged();
				} else {
					mCurrPage--;
				}
			}

			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}

		}

	}

	/**
	 * Rows are drawn through a view holder; images come through ImageLoader, cached in memory and
	 * on disk, scaled EXACTLY and drawn with rounded corners of radius 20.
	 */
	private class SpecialAdapter extends BaseAdapter {
		private List<HouseInfoPublish> mData;
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;

		public SpecialAdapter(List<HouseInfoPublish> data, Context context) {

			mData = data;
			mContext = context;

			mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A holder is built once per inflated row and kept in its tag, so recycled rows skip
			// the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.house_sales_publish_item, null);
				holder = new ViewHolder();
				holder.infoArea = (TextView) convertView
						.findViewById(R.id.info_area);
				holder.infoName = (TextView) convertView
						.findViewById(R.id.info_name);
				holder.infoPrice = (TextView) convertView
						.findViewById(R.id.info_price);
				holder.infoRoomType = (TextView) convertView
						.findViewById(R.id.info_roomtype);
				holder.infoTime = (TextView) convertView
						.findViewById(R.id.info_time);
				holder.infoCheck = (TextView) convertView
						.findViewById(R.id.info_check);

				holder.pictureImage = (ImageView) convertView
						.findViewById(R.id.iv_publish);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HouseInfoPublish info = mData.get(position);

			holder.infoName.setText(info.getName());
			// Each text field shows the same placeholder text when its value is null or empty.
			if ((info.getHousePrice() != null)
					&& !(info.getHousePrice().equals(""))) {
				// The price format comes from recordType(): 0 selects info_yue, any other value
				// info_ri, with the price as the format argument.
				holder.infoPrice.setText(String.format(getResources()
						.getString(recordType() == 0 ? R.string.info_yue : R.string.info_ri), info.getHousePrice()));
			} else {
				holder.infoPrice.setText("未知");
			}

			if ((info.getHouseSize() != null)
					&& !(info.getHouseSize().equals(""))) {
				holder.infoArea.setText(String.format(getResources().getString(
						R.string.house_size_unit), info.getHouseSize()));
			} else {
				holder.infoArea.setText("未知");
			}

			if ((info.getRoomType() != null)
					&& !(info.getRoomType().equals(""))) {
				holder.infoRoomType.setText(info.getRoomType());
			} else {
				holder.infoRoomType.setText("未知");
			}

			// The time is split on '-' and ' '; for Y-MM-DD hh:mm with Y equal to the current year
			// it shows MM-DD, otherwise Y-MM-DD, the part before the first space.
			if ((info.getTime() != null) && !(info.getTime().equals(""))) {

				// Entries from the current year show only month-day
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
				String date = sdf.format(new Date());
				String year = info.getTime().split("-")[0];
				if (date.equals(year)) {
					String time = info.getTime().split("-")[1] + "-"
							+ info.getTime().split("-")[2].split(" ")[0];
					holder.infoTime.setText(time);
				} else {
					String time = info.getTime().split(" ")[0];
					holder.infoTime.setText(time);
				}

			} else {
				holder.infoTime.setText("未知");
			}

			if ((info.getCheck() != null) && !(info.getCheck().equals(""))) {
				// Codes 0, 1 and 2 each get a label; any other non-empty code sets no text, so the
				// view keeps what it showed before.
				if (info.getCheck().equals("0")) {
					checked = "未审核";
					holder.infoCheck.setText(checked);
				} else if (info.getCheck().equals("1")) {
					checked = "已审核";
					holder.infoCheck.setText(checked);
				} else if (info.getCheck().equals("2")) {
					checked = "未通过";
					holder.infoCheck.setText(checked);
				}
			} else {
				holder.infoCheck.setText("未知");
			}

			if ((info.getHousePath() != null)
					&& !(info.getHousePath().equals(""))) {
				// housePath holds comma-separated image paths and only the first is shown; with no
				// path, the local picture_icon drawable is decoded instead.
				String pict = info.getHousePath().split(",")[0];
				displayImage(pict, holder.pictureImage);
			} else {
				holder.pictureImage.setImageBitmap(BitmapFactory
						.decodeResource(mContext.getResources(),
								R.drawable.picture_icon));
			}

			return convertView;

		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		class ViewHolder {
			private TextView infoName;
			private TextView infoArea;
			private TextView infoPrice;
			private TextView infoTime;
			private TextView infoRoomType;
			private TextView infoCheck;
			private ImageView pictureImage;
		}

		/**
		 * Since showImageOnFail is null, a failed load clears the view's bitmap, leaving it empty;
		 * the other callbacks do nothing.
		 */
		private void displayImage(String url, ImageView fullImg) {
			mImageLoader.displayImage(url, fullImg, mOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view).setImageBitmap(null);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HouseInfoPublish info = (HouseInfoPublish) parent.getAdapter().getItem(
				position);
		// A null or empty check code becomes -1, which matches no case, so the tap does nothing;
		// codes 0 to 2 each open HouseSalesDetailActivity with request code 30, the record id and
		// type, and the same label the list row shows.
		int check = (info.getCheck() == null || info.getCheck().equals("")) ? -1
				: Integer.parseInt(info.getCheck());
		Intent i = new Intent();

		switch (check) {
		case 0:
			i.setClass(mContext, HouseSalesDetailActivity.class);
			String rId = info.getRecordId();
			String rType = info.getRecordType();
			i.putExtra("checked", "未审核");
			i.putExtra("recordId", rId);
			i.putExtra("recordType", rType);
			startActivityForResult(i, 30);
			break;
		case 1:
			i.setClass(mContext, HouseSalesDetailActivity.class);
			String recordId = info.getRecordId();
			String recordType = info.getRecordType();
			i.putExtra("recordId", recordId);
			i.putExtra("recordType", recordType);
			i.putExtra("checked", "已审核");
			startActivityForResult(i, 30);
			break;
		case 2:
			i.setClass(mContext, HouseSalesDetailActivity.class);
			String reId = info.getRecordId();
			String reType = info.getRecordType();
			i.putExtra("checked", "未通过");
			i.putExtra("recordId", reId);
			i.putExtra("recordType", reType);
			startActivityForResult(i, 30);
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		HouseInfoPublish info = (HouseInfoPublish) parent.getAdapter().getItem(
				position);
		// Stored in a field because DeleteTask reads the id when it runs, not from its parameters.
		record = info.getRecordId();

		BaseDialog dialog = BaseDialog.getDialog(mContext, "删除", "您确定要删除当前房源信息？",
				"确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int arg1) {
						DeleteTask task = new DeleteTask();
						task.execute();
						d.dismiss();
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int arg1) {
						d.dismiss();
					}
				});
		// The dialog can be closed only through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;

	}

	/**
	 * Returns getResult's value on success; on failure it returns 0 for a protocol error, -1 for
	 * I/O, -2 for URI, and -3 for parse errors.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... arg0) {
			String path = "http://api.example/qpi/rest/houseInfo/deleteRecord";

			ParseTool tool = new ParseTool();
			InputStream input;
			int result = -1;
			Map<String, String> delete = new HashMap<String, String>();
			delete.put("recordId", record);

			try {
				input = tool.getUrlDataOfPost(path, delete, -1);
				result = tool.getResult(input);
				return result;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				result = -2;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result = -3;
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
			// Result 1 reloads from page 1 to drop the deleted entry; -1 shows a connection toast,
			// and any other code only closes the dialog.
			if (result == 1) {
				mCurrPage = 1;
				new LoadTask().execute();
			} else if (result == -1) {
				showCustomToast(getString(R.string.not_connect_to_server));
			}
		}

	}

}
