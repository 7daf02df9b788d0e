/*
 * Binds a list of house lease records to list rows, one row per record, and reuses inflated rows
 * through a view holder kept in each row's tag. Each row shows the project name, a monthly price
 * or a fixed no-price text, the address, an optional rent type and size, and a picture. A record
 * with a picture path has its image fetched asynchronously by the shared Universal Image Loader,
 * with memory and disk caching and rounded corners. A record without a path gets a bundled icon.
 * The adapter stores the caller's list object itself, so later changes to that list show up in the
 * count and rows.
 */
package com.talvifen.owner.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.model.HouseLeaseInfo;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BuildingShowAdapter extends BaseAdapter {
	private Context mContext;
	private List<HouseLeaseInfo> mHouseLeaseInfos;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and reused for every picture load made by this adapter.
	 */
	private DisplayImageOptions options;

	public BuildingShowAdapter(Context context, List<HouseLeaseInfo> mHouseLeaseInfos){
		this.mContext = context;
		this.mHouseLeaseInfos = mHouseLeaseInfos;
		// The loading, empty-URI and failure placeholders are all null, so the image view keeps
		// its current content until a result arrives. EXACTLY scales the image to the view's size,
		// and the rounded displayer draws it with a corner radius of 20 pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	public int getCount() {
		return mHouseLeaseInfos.size();
	}

	public Object getItem(int item) {
		return mHouseLeaseInfos.get(item);
	}

	public long getItemId(int id) {
		// The position doubles as the id, so ids follow list order and are not tied to a
		// particular record.
		return id;
	}

	/**
	 * A recycled row still shows the previous record's values, so each view below is set on both
	 * branches of its condition. Otherwise a hidden field or an old text would carry over.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// The layout is inflated and its child views are looked up only for a new row. A recycled
		// row reads the same views back from its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.house_sales_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.nameText = (TextView) convertView.findViewById(R.id.info_name);
			mViewHolder.priceText = (TextView) convertView.findViewById(R.id.info_price);
			mViewHolder.housePatternText = (TextView) convertView.findViewById(R.id.info_roomtype);
			mViewHolder.houseSizeText = (TextView) convertView.findViewById(R.id.info_area);
			mViewHolder.rentTypeText = (TextView) convertView.findViewById(R.id.info_check);
			mViewHolder.pictureImage = (ImageView) convertView.findViewById(R.id.iv_publish);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}

		HouseLeaseInfo info = mHouseLeaseInfos.get(position);
		mViewHolder.nameText.setText(info.getProjectName());
		// A price of exactly 0 means no price was given. Any other value is passed as the argument
		// of the per-unit price format string.
		if(info.getPriceByMonth() == 0){
			mViewHolder.priceText.setText("暂无定价");
		}else{
			mViewHolder.priceText.setText(mContext.getString(R.string.house_price_by_ping,info.getPriceByMonth()));
		}
		// This view is filled with the record's address.
		mViewHolder.housePatternText.setText(info.getAddress());

		if(PublicFunction.isStringNullOrEmpty(info.getRentType())){
			// INVISIBLE rather than GONE keeps the label's space, so the rest of the row does not
			// move when the rent type is missing.
			mViewHolder.rentTypeText.setVisibility(View.INVISIBLE);
		}else{
			mViewHolder.rentTypeText.setVisibility(View.VISIBLE);
			mViewHolder.rentTypeText.setText(info.getRentType());
		}	
		if(info.getHouseSize() == 0){
			mViewHolder.houseSizeText.setVisibility(View.INVISIBLE);
		}else{
			mViewHolder.houseSizeText.setVisibility(View.VISIBLE);
			// For example, a size of 85 shows as "85" followed by the unit string from resources.
			mViewHolder.houseSizeText.setText(info.getHouseSize() + mContext.getString(R.string.house_info_ping));
		}

		String pic = info.getPicturePath();
		if(!PublicFunction.isStringNullOrEmpty(pic)){
			displayImage(pic, mViewHolder.pictureImage);
		}else{
			// Rows without a picture path decode the bundled icon each time they are bound.
			mViewHolder.pictureImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.picture_icon));
		}

		return convertView;
	}

	class ViewHolder {
		private TextView nameText;
		private TextView priceText;
		private TextView addressText;
		private TextView rentTypeText;
		private TextView houseSizeText;
		private TextView housePatternText;
		private ImageView pictureImage;
	}

	/**
	 * Starts an asynchronous load of the URL into the given view with the rounded options. Only
	 * the failure and completion callbacks act.
	 */
	private void displayImage(String url, ImageView image) {
		imageLoader.displayImage(url, image, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(
							String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(
							String imageUri, View view, FailReason failReason) {
						ImageView imageView = (ImageView) view;
						// Clears the view on failure so that a recycled row does not keep another
						// record's picture.
						imageView.setImageBitmap(null);
						Log.i("onLoadingFailed imageUri:"+imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:"+imageUri);
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							// The loaded bitmap is passed through the same rounded displayer
							// again, directly on this view, with its source marked as the memory
							// cache.
							options.getDisplayer().display(loadedImage, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
						}
					}

					@Override
					public void onLoadingCancelled(
							String imageUri, View view) {
					}
				});
	}
}
