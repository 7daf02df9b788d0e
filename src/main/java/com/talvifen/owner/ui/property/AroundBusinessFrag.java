/*
 * Shows a list of businesses fetched from the portal's REST service for the project id stored in
 * preferences. When the host activity's intent carries a service, the list is narrowed to that
 * service. onCreateView inflates the layout once, and init builds the shared empty list and
 * adapter, then starts LoadAroundBusinessTask. The task downloads and parses the list off the main
 * thread, and its onPostExecute refills the shared list and attaches the adapter. BusinessAdapter
 * draws each row, and tapping a row opens the detail screen for that business's id.
 */
package com.talvifen.owner.ui.property;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.model.AroundBusiness;
import com.talvifen.model.Service;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.neighborhood.StarsLayout;
import com.talvifen.util.Log;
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
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AroundBusinessFrag extends BaseFrag implements AdapterView.OnItemClickListener {

	private Activity mContext;
	private View rootView;
	private TextView title;
	private ListView listView;
	private BaseAdapter businessAdapter;
	/**
	 * Owned by the fragment and passed by reference to BusinessAdapter, so refilling it in place
	 * changes what the adapter shows; it stays empty until a load succeeds.
	 */
	private List<AroundBusiness> list;
	/**
	 * Read from the intent extra "service"; when it is null the task queries the unfiltered seller
	 * list and the title uses a fixed resource instead.
	 */
	private Service mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflation, init and the first load happen only on the first call; the kept view is then
		// detached from any earlier parent, because a view that still has a parent cannot be added
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.around_business_index_layout, null);
			this.init(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void init(View c) {
		title = (TextView) rootView.findViewById(R.id.tvTitle);
		// The intent comes from the activity captured in onCreate, so init depends on onCreate
		// having run first.
		mService = (Service) mContext.getIntent().getSerializableExtra("service");
		if (mService != null) {
			title.setText(mService.getName());
		} else {
			title.setText(getString(com.baidu.navisdk.R.id.bnav_rg_turninfo_card_and_progress));
		}
		rootView.findViewById(R.id.leftLayout).setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.listView);
		list = new ArrayList<AroundBusiness>();
		// The adapter is not attached here; onPostExecute sets it on the ListView only after a
		// successful load.
		businessAdapter = new BusinessAdapter(mContext, list);
		listView.setOnItemClickListener(this);
		refreshData();
	}

	public void onLeftClicked(View view) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void refreshData() {
		// An AsyncTask instance can execute only once, so every refresh creates a new task.
		LoadAroundBusinessTask myTask = new LoadAroundBusinessTask();
		myTask.execute();
	}

	private class BusinessAdapter extends BaseAdapter {

		private Context context;
		private List<AroundBusiness> list;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public BusinessAdapter(Context context, List<AroundBusiness> list) {
			this.context = context;
			this.list = list;
			// Images are cached in memory and on disk, scaled exactly to the view and drawn with
			// 20-pixel rounded corners; the null placeholders leave the view empty while loading,
			// for an empty URI and on failure.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(null).showImageForEmptyUri(null)
					.showImageOnFail(null).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}

		@Override
		public int getCount() {
			// Trace: 0 items gives 0, 1 item gives 1 and 5 items give 5, so the count always
			// equals the list size.
			return list.size() == 0 ? 0 : list.size() < 2 ? 1 : list.size();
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
		 * Stored in each inflated row's tag so that recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			private TextView name;
			private ImageView picture;
			private ImageView isVip,isVerfied;
			private TextView perConsumption;
			private TextView distance;
			private TextView address;
			private Button btnCall;
			private StarsLayout mStarsLayout;
			private LinearLayout mLableLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.around_business_frament_item2, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.picture = (ImageView) convertView
						.findViewById(R.id.picture);
				holder.isVip = (ImageView) convertView.findViewById(R.id.isVip);
				holder.perConsumption = (TextView) convertView
						.findViewById(R.id.perConsumption);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.address = (TextView) convertView
						.findViewById(R.id.address_around);
				holder.btnCall = (Button) convertView
						.findViewById(R.id.btnCall);
				holder.mStarsLayout = (StarsLayout) convertView
						.findViewById(R.id.starLayout);
				holder.mLableLayout = (LinearLayout) convertView
						.findViewById(R.id.lable_layout);
				holder.isVerfied=(ImageView) convertView
						.findViewById(R.id.isVip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AroundBusiness business = list.get(position);

			holder.name.setText(business.getBusinessName());
			holder.perConsumption.setText("￥"+business.getPerConsumption()+"/"+getString(R.string.people));
			holder.distance.setText("65km");
			holder.address.setText(business.getAddress());
			// Only an isVerified value of "1" shows the badge and the distance; null, empty or any
			// other value hides the badge and makes the distance invisible while keeping its
			// space.
			if(!PublicFunction.isStringNullOrEmpty(business.getIsVerified())&&business.getIsVerified().equals("1")){
				holder.isVip.setVisibility(View.VISIBLE);
				holder.distance.setVisibility(View.VISIBLE);
			}else{
				holder.isVip.setVisibility(View.GONE);
				holder.distance.setVisibility(View.INVISIBLE);
				if(business.getIsVerified()!=null){
					if(business.getIsVerified().equals("0")){
						holder.isVerfied.setVisibility(View.INVISIBLE);
					}else if(business.getIsVerified().equals("1")){
						holder.isVerfied.setVisibility(View.VISIBLE);
					}
				}
			}
			String url = business.getImageUrl();
			// A non-empty URL is turned into a thumbnail path under the portal base address.
			// Without a URL, any pending load for this recycled ImageView is cancelled and the
			// bitmap is cleared, so an earlier row's picture cannot show up.
			if(!PublicFunction.isStringNullOrEmpty(url)){
				displayImage("http://owner-portal.example/qpi/"+PublicFunction.getThumbnailUrl(url), holder.picture);
			}else{
				imageLoader.cancelDisplayTask(holder.picture);
				holder.picture.setImageBitmap(null);
			}
			// The listener is replaced on every bind so the button uses the phone number of the
			// business now in this row; an empty phone does nothing, and ACTION_DIAL only opens
			// the dialer.
			holder.btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!PublicFunction.isStringNullOrEmpty(business.getPhone())) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + business.getPhone()));
						startActivity(intent);
					}
				}
			});

			holder.mStarsLayout.setScore(business.getScore());

			//显示标签
			String lables = business.getLable();
			// Labels arrive as one '|'-separated string, so "A|B" gives two small label views. The
			// layout is emptied in both branches because a recycled row still holds the previous
			// business's labels.
			if (!PublicFunction.isStringNullOrEmpty(lables)) {
				holder.mLableLayout.removeAllViews();
				String[] services = lables.split("\\|");
				if (services.length > 0) {
					for (int i = 0; i < services.length; i++) {
						View view = LayoutInflater.from(mContext).inflate(R.layout.support_service, null);

						TextView text = (TextView)view.findViewById(R.id.name);
						text.setText(services[i]);
						text.setTextSize(10);
						holder.mLableLayout.addView(view);
					}
				}
			} else {
				holder.mLableLayout.removeAllViews();
			}

			return convertView;
		}
		private void displayImage(String url ,ImageView image){
			imageLoader.displayImage(url, image, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Log.i("onLoadingFailed imageUri:"+imageUri);
					((ImageView)view).setImageBitmap(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.i("onLoadingComplete imageUri:"+imageUri);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

	}

	/**
	 * Returns 1 when at least one business was parsed, 2 when the parsed list is null or empty,
	 * and 0 on a network, URI or XML error; onPostExecute picks the toast or the list update from
	 * this code.
	 */
	private class LoadAroundBusinessTask extends
			AsyncTask<Void, Void, Integer> {

		private List<AroundBusiness> serviceList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("正在查询");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int rs = 0;
			ParseTool pt = new ParseTool();

			String projectId =PublicFunction.getPrefString("default_project_id", "");

			String url= "http://owner-portal.example/qpi/rest/crmManageSellerInfo/manageSellerList?projectId=" + projectId;
			// When a service is present, the service-filtered endpoint is used and the service id
			// is sent as serverId.
			if(mService!=null){
				url = "http://owner-portal.example/qpi/rest/crmServiceInfo/serviceManageSeller?projectId=" + projectId
						+ "&serverId=" + mService.getId();
			}
			Log.i("url:"+url);
			try {
				InputStream inputStream = pt.getUrlDataOfGet(url, false);
				serviceList = pt.getManageSellerList(inputStream);
				if(serviceList!=null && serviceList.size()>0){
					rs = 1;
				}else{
					rs = 2;
				}
			} catch (IOException e) {
				rs = 0;
				Log.i("download business infor url exception", e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				rs = 0;
				Log.i("download business infor url exception", e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				rs = 0;
				Log.i("analyze xml for service type exception", e.getMessage());
				e.printStackTrace();
			}

			return rs;
		}

		@Override
		protected void onPostExecute(Integer rs) {
			super.onPostExecute(rs);
			// Closes the dialog opened in onPreExecute whatever the result is.
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			if (rs == 1) {
				if(list != null){
					// Removing the list from itself empties it in place, so the adapter keeps the
					// same instance.
					list.removeAll(list);
				}
				list.addAll(serviceList);
				// The first successful load attaches the adapter; later loads set it again on the
				// refilled list.
				listView.setAdapter(businessAdapter);
				businessAdapter.notifyDataSetChanged();
			} else if(rs == 2){
				showCustomToast(R.string.no_data);
			} else {
				showCustomToast(R.string.select_fail);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The business id is passed to the detail screen under the extra "extra_prefix".
		AroundBusiness ab = (AroundBusiness)parent.getAdapter().getItem(position);
		Intent intent = new Intent(mContext, AroundBusinessDetailActivity.class);
		intent.putExtra("extra_prefix", ab.getBusinessId());
		startActivity(intent);
	}

}
