/*
 * Shows a pull-to-refresh list of nearby businesses for the saved default project, fetched one
 * page at a time over HTTP. The first load starts only when the fragment first becomes visible.
 * After that, pull-down reloads page 1, pull-up fetches the next page, and tapping the error tips
 * retries from page 1. Every load runs in LoadAroundBusinessTask, whose onPostExecute merges rows
 * into the shared mBusinesses list that BusinessAdapter renders, advances mCurrPage, and switches
 * between the list and the loading/error layout by result code. Tapping a row opens the detail
 * screen for that business id.
 */
package com.talvifen.owner.ui.neighborhood;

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
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.property.AroundBusinessDetailActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.SquareImageView;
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

public class AroundBusinessFragment extends BaseFrag implements AdapterView.OnItemClickListener,RootLoadingLayout.OnTipsClickListener{

	private Context mContext;
	private boolean mIsVisible = false;
	private View rootView;
	private View mRootLayout;
	private PullToRefreshListView mPListView;
	private ListView mListView;
	private BaseAdapter mBusinessAdapter;
	private RootLoadingLayout mLoadingLayout;
	private List<AroundBusiness> mBusinesses;
	/**
	 * Page number the next load requests. Pull-down and the tips click reset it to 1, and only a
	 * non-empty page moves it forward, so an empty or failed page is requested again with the same
	 * number.
	 */
	private int mCurrPage = 1;
	
	/**
	 * Keeps setUserVisibleHint from starting more than one automatic load.
	 */
	private boolean mIsFirstLoad = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across repeated onCreateView calls, so initView and its
		// listeners run once. The kept view must be detached from any old parent before it is
		// returned, because a view that still has a parent cannot be added to another container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_aroud_selected,null);
			initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}


		return rootView;
	
	}

	private void initView(View view){
		mContext = getActivity();
		mPListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView = (ListView) mPListView.getRefreshableView();
		mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 first makes onPostExecute clear the old rows before it adds
				// the fresh first page.
				mCurrPage = 1;
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mCurrPage is left as is, since after a successful load it already points one
				// past the last loaded page.
				refreshData();
			}
		});
		// The adapter holds this same list instance, so the rows only change through the
		// clear/addAll calls in onPostExecute followed by notifyDataSetChanged.
		mBusinesses = new ArrayList<AroundBusiness>();
		mBusinessAdapter = new BusinessAdapter(mContext, mBusinesses);
		mListView.setAdapter(mBusinessAdapter);
		
		mListView.setOnItemClickListener(this);
		mListView.setDivider(getResources().getDrawable(R.color.divider_bg));
		mListView.setDividerHeight(1);
		mRootLayout = view.findViewById(R.id.rootLayout);
		mLoadingLayout = (RootLoadingLayout) view.findViewById(R.id.loadingLayout);
		// The list stays hidden behind the loading layout until the first result arrives.
		mRootLayout.setVisibility(View.INVISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setOnTipsClickListener(this);
	}
	
	/**
	 * Starts a background load of page mCurrPage; its result is applied on the UI thread in
	 * onPostExecute.
	 */
	private void refreshData() {
		LoadAroundBusinessTask task = new LoadAroundBusinessTask();
		task.execute();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first time the fragment becomes visible starts a load; later visibility changes
		// just update mIsVisible.
		if (getUserVisibleHint()) {
			mIsVisible = true;
			if (mIsVisible && mIsFirstLoad) {
				mIsFirstLoad = false;
				refreshData();
			}
		} else {
			mIsVisible = false;
		}
	}

	private class BusinessAdapter extends BaseAdapter{
		
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private List<AroundBusiness> list;
		private Context context;
		
		public BusinessAdapter(Context context, List<AroundBusiness> list){
			this.context = context;
			this.list = list;
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(null)
			.showImageForEmptyUri(null)
			.showImageOnFail(null)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();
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
			ViewHolder holder;
			// A new row is inflated and its child views are cached in a holder stored as the tag;
			// recycled rows reuse that holder instead of searching for the views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.around_business_frament_item,null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.picture = (SquareImageView) convertView.findViewById(R.id.picture);
				holder.perConsumption = (TextView) convertView.findViewById(R.id.perConsumption);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.btnCall = (Button) convertView.findViewById(R.id.btnCall);
				holder.mStarsLayout = (StarsLayout) convertView.findViewById(R.id.starLayout);
				holder.mLableLayout = (LinearLayout) convertView.findViewById(R.id.lable_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AroundBusiness around = list.get(position);
			holder.name.setText(around.getBusinessName());
			 holder.perConsumption.setText("￥"+around.getPerConsumption()+"/"+getString(R.string.people));
			 // Rounds a non-negative distance to the nearest metre by adding 0.5 and truncating:
			 // 12.4 gives "12m" and 12.6 gives "13m".
			 holder.distance.setText((long)(around.getDistance() + 0.5) + "m");
			
			String url = around.getImageUrl();
			if (!PublicFunction.isStringNullOrEmpty(url)) {
				url = PublicFunction.getThumbnailUrl(url);
				displayImage("http://service.example/qpi/" + url, holder.picture);
			} else {
				// A recycled row may still have an image load pending from its previous business,
				// so that load is cancelled and the picture cleared, so it cannot appear on a
				// business that has no image.
				imageLoader.cancelDisplayTask(holder.picture);
				holder.picture.setImageBitmap(null);
			}
			
			// The listener is replaced on each bind so it uses the phone of the business now shown
			// in this row; ACTION_CALL places the call directly rather than opening the dialer.
			holder.btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PublicFunction.isStringNullOrEmpty(around.getPhone())) {
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + around.getPhone()));
						startActivity(intent);
					}
				}
			});
			
			holder.mStarsLayout.setScore(around.getScore());
			
			String lables = around.getLable();
			if (!PublicFunction.isStringNullOrEmpty(lables)) {
				// Labels are rebuilt on each bind because a recycled row still holds the previous
				// business's labels. The pipe is escaped because split takes a regex, so
				// "wifi|parking" gives two label views.
				holder.mLableLayout.removeAllViews();
				String[] services = lables.split("\\|");
				if(services.length>0){
					for (int i = 0; i < services.length; i++) {
						View view = LayoutInflater.from(mContext).inflate(R.layout.support_service, null);
						TextView text = (TextView) view.findViewById(R.id.name);
						text.setText(services[i]);
						holder.mLableLayout.addView(view);
					}
				}
			} else {
				holder.mLableLayout.removeAllViews();
			}

			return convertView;
		}
		
		/**
		 * Loads with the adapter's options: memory and disk caching, exact scaling and corners
		 * rounded to 20. A failed load clears the view.
		 */
		private void displayImage(String url, final ImageView image) {
			imageLoader.displayImage(url, image, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					Log.i("onLoadingFailed imageUri:" + imageUri);
					((ImageView) view).setImageBitmap(null);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					Log.i("onLoadingComplete imageUri:" + imageUri);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		
		private class ViewHolder{
			private TextView name;
			private SquareImageView picture;
			private TextView perConsumption;
			private TextView distance;
			private LinearLayout mLableLayout;
			private StarsLayout mStarsLayout;
			private Button btnCall;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		AroundBusiness ab = (AroundBusiness) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.setClass(mContext, AroundBusinessDetailActivity.class);
		// Only the business id is passed, under the key "extra_prefix".
		intent.putExtra("extra_prefix", ab.getBusinessId());
		startActivity(intent);
	}
	
	private class LoadAroundBusinessTask extends AsyncTask<Void, Void, Integer>{

		private List<AroundBusiness> serviceList;
		@Override
		protected Integer doInBackground(Void... params) {
			int rs;
			ParseTool tool = new ParseTool();
			String projectId = PublicFunction.getPrefString("default_project_id", "");
			// isSupermarket is fixed at 0. mCurrPage is read here on the background thread, while
			// onPostExecute changes it on the UI thread.
			String url = "http://service.example/qpi/rest/crmManageSellerInfo/manageSellerList?" + "projectId=" + projectId + "&isSupermarket=" + 0 + "&pageNum=" + mCurrPage;
			Log.i("url:" + url);
			try {
				 InputStream input =  tool.getUrlDataOfGet(url, false);
				 serviceList = tool.getManageSellerList(input);
				 if (serviceList != null && serviceList.size() > 0) {
					 rs = 1;
				 } else {
					 rs = 2;
				 }
			} catch (IOException e) {
				rs = -1;
				e.printStackTrace();
			} catch (URISyntaxException e) {
				rs = 0;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				rs = 0;
				e.printStackTrace();
			}
			return rs;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(isLoadingDialogShow()){
				dismissLoadingDialog();
			}
			// Both refresh indicators are completed whichever direction started the load.
			mPListView.onPullDownRefreshComplete();
			mPListView.onPullUpRefreshComplete();
			// A page-1 result replaces the rows and later pages are appended. For example, loading
			// page 1 moves mCurrPage to 2, pull-up loads page 2 and moves it to 3, and an empty
			// page 3 leaves it at 3.
			if (serviceList != null && serviceList.size()>0) {
				if (mCurrPage==1) {
					mBusinesses.clear();
				}
				
				mCurrPage++;
				mBusinesses.addAll(serviceList);
			}
			mBusinessAdapter.notifyDataSetChanged();
			
			// Codes 1 and 2 show the list, and code 2 also keeps any earlier rows visible while
			// the no-data toast appears. Codes -1 and 0 hide the list and show the tips so the
			// user can retry.
			if (result == 1) {
				mRootLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisible(View.GONE);
			} else if(result == 2) {
				mRootLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisible(View.GONE);
				// isAdded guards getString and the toast, since the task can finish after the
				// fragment has been detached from its activity.
				if(isAdded()){
					showCustomToast(getString(R.string.no_data));
				}
			} else if (result == -1) {
				mRootLayout.setVisibility(View.INVISIBLE);
				mLoadingLayout.setVisible(View.VISIBLE);
				mLoadingLayout.setTipsVisible(View.VISIBLE);
				if(isAdded()){
					mLoadingLayout.setTipsText(getString(R.string.load_again_for_fail));
				}
				if(isAdded()){
					showCustomToast(getString(R.string.not_connect_to_server));
				}
			} else {
				mRootLayout.setVisibility(View.INVISIBLE);
				mLoadingLayout.setVisible(View.VISIBLE);
				mLoadingLayout.setTipsVisible(View.VISIBLE);
				if(isAdded()){
					showCustomToast(getString(R.string.select_fail));
				}
			}
		} 
		
	}

	@Override
	public void onTipsClickListener() {
		// Shows the progress indicator and starts the retry over from page 1.
		mLoadingLayout.setPbVisible(View.VISIBLE);
		mCurrPage = 1;
		refreshData();
	}
	
}
