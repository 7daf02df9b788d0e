/*
 * Feeds an image carousel from a list of banner entries. It reports a near-endless item count so
 * positions keep growing while the user scrolls, and maps each position back to an entry with a
 * modulo. Loaded bitmaps are kept per entry index in an array sized from the list at construction.
 * As a result, each banner is fetched through the Universal Image Loader until its bitmap is
 * stored, and after that it is shown straight from the array. Tapping a page reads the entry's
 * relate type and opens a goods detail, team-buying detail or web view screen with the entry's id
 * or URL.
 */
package com.talvifen.owner.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvifen.model.HomeimageBean;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.homepage.GoodsDetailActivity;
import com.talvifen.owner.ui.homepage.TeamBuyingGoodDetailActivity;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CarouselAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HomeimageBean> mIds;
	private Context mContext;
	/**
	 * One slot per entry index, filled when that entry's load completes. Null means the picture
	 * has not been loaded yet.
	 */
	private Bitmap[] bitmaps ;
	private ImageLoader mImageLoader = ImageLoader .getInstance();
	private DisplayImageOptions mOptions;

	public CarouselAdapter(Context context, List<HomeimageBean> ids) {
		this.mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIds = ids;
		bitmaps = new Bitmap[ids.size()];
		// Both the empty-URI and failure placeholders are null. Images are cached in memory and on
		// disk, scaled to the view exactly, and drawn with a 20-pixel corner radius.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	public int getCount() {
		// Effectively endless so the carousel can keep scrolling; nothing to show for an empty list
		return mIds.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Returns the raw carousel position, not the banner entry. Callers must apply the same
		// modulo to find the entry.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No view holder is used, so the image view is looked up again on every bind.
			convertView = mInflater.inflate(R.layout.image_item, null);
		} 
		ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
		// Using 1 for an empty list keeps the modulo from dividing by zero. With 3 entries, for
		// example, position 7 maps to 7 % 3 = 1, the second entry.
		int temp = mIds.size() == 0 ? 1 : mIds.size();
		// The entry index is stored on the view before displayImage runs, because that method
		// reads the tag to know which array slot to fill.
		imgView.setTag(position%temp);
		if(bitmaps[position % temp] == null){
			// Not cached yet: the URL is the fixed base address followed by the entry's picture
			// path.
			displayImage("http://property-service.example/qpi/" + mIds.get(position % temp).getPicPath(), imgView);
		}else{
			imgView.setImageBitmap(bitmaps[position % temp]);
		}

		// Copied into a final local so the click listener below can use it.
		final int i = temp;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = mIds.get(position % i).getRelatetype();
				Log.i("type=" + type);
				// The digits-only check runs before parsing, so a null, empty or non-numeric type
				// does nothing when tapped.
				if(!PublicFunction.isStringNullOrEmpty(type) && type.matches("[0-9]+")){
					switch (Integer.valueOf(type)) {
					// Types 1, 2 and 3 fall through to the same goods detail screen, flagged as
					// limited-time buying.
					case 1:
					case 2:
					case 3:
						Intent intentLimit = new Intent(mContext,GoodsDetailActivity.class);
						intentLimit.putExtra("is_limit_buying", true);
						intentLimit.putExtra("extra_prefix", mIds.get(position % i).getGmId());
						mContext.startActivity(intentLimit);
						break;

					case 4:
						Intent intentTeam = new Intent(mContext,TeamBuyingGoodDetailActivity.class);
						intentTeam.putExtra("goodsId", mIds.get(position % i).getGmId());
						mContext.startActivity(intentTeam);
						break;

					// Type 7 opens the same goods detail screen as above, but without the
					// limited-buying flag.
					case 7:
						Intent intent = new Intent(mContext,GoodsDetailActivity.class);
						intent.putExtra("extra_prefix", mIds.get(position % i).getGmId());
						mContext.startActivity(intent);
						break;

					// Types 8 and 9 both open the web view with the entry's URL. Nothing opens if
					// the URL is empty.
					case 8:
						String propertyNoticeUrl = mIds.get(position % i).getUrl();
						if(!PublicFunction.isStringNullOrEmpty(propertyNoticeUrl)){
							Intent propertyNoticeUrlIntent = new Intent();
							propertyNoticeUrlIntent.setClass(mContext, WebViewActivity.class);
							propertyNoticeUrlIntent.putExtra("extra_prefix", propertyNoticeUrl);
							propertyNoticeUrlIntent.putExtra("isFromHomeFragNew",true);
							mContext.startActivity(propertyNoticeUrlIntent);
						}
						break;

					case 9:
						String url = mIds.get(position % i).getUrl();
						Log.i("url="  + url);
						if(!PublicFunction.isStringNullOrEmpty(url)){
							Intent urlIntent = new Intent();
							urlIntent.setClass(mContext, WebViewActivity.class);
							urlIntent.putExtra("extra_prefix", url);
							urlIntent.putExtra("isFromHomeFragNew",true);
							mContext.startActivity(urlIntent);
						}
						break;

					// Any other number is ignored.
					default:
						break;
					}
				}
			}
		});

		return convertView;
	}

	private void displayImage(String url, ImageView full_image) {
		// The index is captured now because the same recycled view may be re-tagged for another
		// page before this load finishes.
		final Integer slot = (Integer) full_image.getTag();
		mImageLoader.displayImage(url, full_image, mOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						Log.i("onLoadingFailed imageUri:"+imageUri);
						Log.i("position:"+view.getTag() + "onLoadingFailed view.getWidth():"+view.getWidth());
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							// Clears the picture on failure so the page does not keep an image
							// from a recycled bind.
							imageView.setImageBitmap(null);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.i("onLoadingComplete imageUri:"+imageUri);
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							// The slot is the index this load was requested for; the bitmap is
							// kept for that index (the displayer has shown it already).
							int position = slot;
							// The bitmap is stored under the captured index, so later binds of any
							// position that maps to this entry skip the network.
							bitmaps[position] = loadedImage;
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A cancelled load also clears the view, for example when the loader drops
						// a load for this view.
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setImageBitmap(null);
						}
					}
				});
	}

}
