/*
 * Shows a paged list of businesses for the goods id stored in preferences, loaded from a remote
 * endpoint. Loading starts the first time the fragment becomes visible to the user. After that,
 * pulling down reloads page 1, pulling up fetches the next page, and tapping the retry tips
 * reloads from page 1. Every load runs a fresh background task. The task reads mCurrPage to build
 * its request, then returns a status code. onPostExecute merges the page into mBusinesses,
 * advances mCurrPage and switches between the content and the loading layout. BusinessAdapter
 * renders that same shared list, and tapping a row opens its detail screen.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.talvifen.owner.ui.neighborhood.RootLoadingLayout;
import com.talvifen.owner.ui.neighborhood.StarsLayout;
import com.talvifen.owner.ui.property.AroundBusinessDetailActivity;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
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

public class TeamMarketFragment extends BaseFrag implements AdapterView.OnItemClickListener,RootLoadingLayout.OnTipsClickListener{
	private View rootView;
	private Context mContext;
	
	private PullToRefreshListView mPListView;
	private ListView mListView;
	private BaseAdapter mBusinessAdapter;
	private List<AroundBusiness> mBusinesses;
	
	private View mRootLayout;
	private RootLoadingLayout mLoadingLayout;
	
	/**
	 * Set and cleared as the visibility hint changes; it is only read inside setUserVisibleHint.
	 */
	private boolean mIsVisible = false;
	/**
	 * Next page to request, starting at 1. It only advances after a non-empty page has been
	 * merged, so an empty or failed load makes the next pull-up request the same page again.
	 */
	private int mCurrPage = 1;
	/**
	 * Makes the automatic load on first visibility happen only once.
	 */
	private boolean mIsFirstLoad = true;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {		
		// The inflated view is kept across onCreateView calls so the list and its loaded data
		// survive view recreation. It is detached from its old parent first, because a view with a
		// parent cannot be added to a new container.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_aroud_selected, null);
	        initView(rootView);
	    }
	    ViewGroup parent = (ViewGroup) rootView.getParent();
	    if (parent != null) {
	        parent.removeView(rootView);
	    }
        return rootView;
    }
	
	private void initView(View view){
		mContext = getActivity();
		
		mPListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView = mPListView.getRefreshableView();
		
		mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 makes onPostExecute clear the old rows before adding the
				// fresh ones.
				mCurrPage = 1;
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mCurrPage already points at the page after the last one loaded, so no change is
				// needed here.
				refreshData();
			}
		});

		mBusinesses = new ArrayList<AroundBusiness>();
		// The adapter keeps a reference to the same list, so changing mBusinesses and then calling
		// notifyDataSetChanged is enough to refresh the rows.
		mBusinessAdapter = new BusinessAdapter(mContext, mBusinesses);
		mListView.setAdapter(mBusinessAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(getResources().getDrawable(R.color.divider_bg));
		mListView.setDividerHeight(1);
		
		mRootLayout = view.findViewById(R.id.rootLayout);
		mLoadingLayout = (RootLoadingLayout) view.findViewById(R.id.loadingLayout);
		// The content stays hidden behind the loading layout until the first result arrives.
		mRootLayout.setVisibility(View.INVISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		
		mLoadingLayout.setOnTipsClickListener(this);
	}
	
	/**
	 * 
	 * method name: refreshData
	 * method purpose: 刷新数据
	 * @return void
	 */
	private void refreshData(){
		// A new task is created on every refresh because an AsyncTask instance can be executed
		// only once.
		LoadAroundBusinessTask task = new LoadAroundBusinessTask();
		task.execute();
	}
	
	/**
	 * 
	 * ClassName: LoadAroundBusinessTask
	 * ClassPurpose: 获取周边商家
	 */
    private class LoadAroundBusinessTask extends AsyncTask<Void, Void, Integer> {
    	private List<AroundBusiness> serviceList;
		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: 1 means a non-empty page, 2 means an empty or null page, -1 means an
			// IOException, and 0 means a URI or parse error.
			int rs = 0;
			ParseTool tool = new ParseTool();
			String user_goods_id = PublicFunction.getPrefString("user_goods_id", "");
			// An unset preference gives an empty goods id. The page number is read on the
			// background thread.
			String httpUrl = "http://api.example/qpi/rest/goodsModuleInfo/getGbShops?goodsId="+user_goods_id+"&pageNum="+mCurrPage;
			Log.e("url:", "地址"+httpUrl);
			try {
				InputStream is = tool.getUrlDataOfGet(httpUrl, false);
				serviceList = tool.getAdapterSellerList(is);
				if(serviceList!=null&&serviceList.size()>0){
					rs = 1;
				}else{
					rs = 2;
				}
			} catch (IOException e) {
				e.printStackTrace();
				rs = -1;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				rs = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				rs = 0;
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
			if(isLoadingDialogShow())
				dismissLoadingDialog();
			
			// Both pull directions are completed because the task does not know which gesture
			// started it.
			mPListView.onPullDownRefreshComplete();
			mPListView.onPullUpRefreshComplete();
			// Example: with mCurrPage at 1, the list is cleared, the page's items are added and
			// mCurrPage becomes 2. The next pull-up then requests page 2 and appends its items. An
			// empty page leaves both the list and mCurrPage unchanged.
			if(serviceList!=null&&serviceList.size()>0){
				if(mCurrPage==1){
					mBusinesses.clear();
				}
				mCurrPage ++ ;
				mBusinesses.addAll(serviceList);
			}
			mBusinessAdapter.notifyDataSetChanged();

			if(result==1){
				mRootLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisible(View.GONE);
			}else if(result==2){
				mRootLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisible(View.GONE);
				// getString needs the fragment to be attached, and the task can finish after the
				// fragment has been detached.
				if(isAdded())
					showCustomToast(getString(R.string.no_data));
			}else if(result==-1){
				mRootLayout.setVisibility(View.INVISIBLE);
				mLoadingLayout.setVisible(View.VISIBLE);
				mLoadingLayout.setTipsVisible(View.VISIBLE);
				if(isAdded())
					mLoadingLayout.setTipsText(getString(R.string.load_again_for_fail));
				if(isAdded())
					showCustomToast(getString(R.string.not_connect_to_server));
			}else{
				mRootLayout.setVisibility(View.INVISIBLE);
				mLoadingLayout.setVisible(View.VISIBLE);
				mLoadingLayout.setTipsVisible(View.VISIBLE);
				if(isAdded())
					showCustomToast(getString(R.string.select_fail));
			}
		}
	}
  
    
    /**
  	 * 
  	 * ClassName: BusinessAdapter
  	 * ClassPurpose: 周边商家适配器
  	 */
	private class BusinessAdapter extends BaseAdapter {
		private Context context;
		private List<AroundBusiness> list;
		private DisplayImageOptions options;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public BusinessAdapter(Context context, List<AroundBusiness> list) {
			this.context = context;
			this.list = list;
			// No placeholder images are used. Images are cached in memory and on disk, and shown
			// with rounded corners of radius 20.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(null)
					.showImageForEmptyUri(null).showImageOnFail(null)
					.cacheInMemory(true).cacheOnDisk(true)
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
			// New rows cache their child views in a holder stored as the tag. Recycled rows reuse
			// that holder, so every field must be overwritten on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.around_business_frament_item, null);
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
			// distance rounded to whole meters
			holder.distance.setText((long)(around.getDistance()+0.5)+"m");
			String url = around.getImageUrl();
			if(!PublicFunction.isStringNullOrEmpty(url)){
				// thumbnail image to avoid lack of memory
				displayImage("http://api.example/qpi/" + PublicFunction.getThumbnailUrl(url), holder.picture);
			}else{
				// Cancelling stops a pending load for the previous item from landing on this
				// recycled row after it has been cleared.
				imageLoader.cancelDisplayTask(holder.picture);
				holder.picture.setImageBitmap(null);
			}
			
			// The listener is replaced on every bind so that it captures the item currently shown
			// in the row.
			holder.btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!PublicFunction.isStringNullOrEmpty(around.getPhone())){
						// ACTION_CALL places the call directly rather than opening the dialer, and
						// it requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ around.getPhone()));  
				        startActivity(intent);
					}
				}
			});
			
			holder.mStarsLayout.setScore(around.getScore());
			// Labels are separated by '|'. For example, "a|b" produces two label views. The layout
			// is emptied first in both branches because a recycled row still holds the previous
			// item's labels.
			final String lables = around.getLable();
			if(!PublicFunction.isStringNullOrEmpty(lables)){
				holder.mLableLayout.removeAllViews();
				String[] services = lables.split("\\|");
				if(services.length>0){
					for(int i=0;i<services.length;i++){
						View view = LayoutInflater.from(mContext).inflate(R.layout.support_service, null);
						TextView text = (TextView) view.findViewById(R.id.name);
						text.setText(services[i]);
						holder.mLableLayout.addView(view);
					}
				}
			}else{
				holder.mLableLayout.removeAllViews();
			}
			return convertView;
		}
		
		private class ViewHolder {
			private TextView name;
			private SquareImageView picture;
			private TextView perConsumption;
			private TextView distance;
			private Button btnCall;
			private StarsLayout mStarsLayout;
			private LinearLayout mLableLayout;
		}
		
		/**
		 * If loading fails, the image is cleared so that a recycled row does not keep showing
		 * another item's picture.
		 */
		private void displayImage(String url,ImageView imageView){
			imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					com.talvifen.util.Log.i("onLoadingFailed imageUri:"+imageUri);
					((ImageView)view).setImageBitmap(null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					com.talvifen.util.Log.i("onLoadingComplete imageUri:"+imageUri);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		
	}
    
	/**
	 * 
	 * method name: setUserVisibleHint
	 * method purpose: 页面首次可见时加载数据
	 * @param isVisibleToUser
	 * @return void
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getUserVisibleHint returns the value that was just set. The load fires only on the first
		// visible call; later visibility changes never reload.
		if(getUserVisibleHint()) {
			mIsVisible = true;
			if(mIsVisible&&mIsFirstLoad){
				mIsFirstLoad = false;
				refreshData();
			}
		} else {
			mIsVisible = false;
		}
	}
	
	/**
     * <p>列表item点击监听
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the list view's own adapter at the clicked position. The business id
		// is passed under the "extra_prefix" key.
		AroundBusiness ab = (AroundBusiness) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.setClass(mContext, AroundBusinessDetailActivity.class);
		intent.putExtra("extra_prefix", ab.getBusinessId());
		startActivity(intent);
	}

	/**
	 * <p>重新加载
	 */
	@Override
	public void onTipsClickListener() {
		// The progress indicator is shown again, and the reload starts at page 1 so the list is
		// replaced rather than appended.
		mLoadingLayout.setPbVisible(View.VISIBLE);
		mCurrPage = 1;
		refreshData();
	}
}
