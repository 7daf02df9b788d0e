/*
 * Fills a grid of service entries; each cell shows the entry's name over an icon chosen from its
 * code, plus two dividers whose visibility depends on the cell's position. Cells are reused
 * through a ViewHolder stored in the view's tag. Every bound property is set on both branches, so
 * a recycled cell keeps nothing from its previous entry. Entries without an id, other than the
 * "more" entry, are disabled. An image loader and its options are also set up, together with a
 * load method whose callbacks only log.
 */
package com.talvifen.owner.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.model.Service;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ServiceAdapter extends BaseAdapter {
    /**
     * Held by reference and may be null, in which case getCount reports zero.
     */
    ArrayList<Service> mData = null;
    Context mContext;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    public ServiceAdapter(ArrayList<Service> data, Context context) {
        mData = data;
        mContext = context;
        mOptions =  new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY) //设置图片以如何的编码方式显示
                .displayer(new RoundedBitmapDisplayer(20))//是否设置为圆角，弧度为多少
                .build();
    }


    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on each call, but it is replaced by the tagged one when the cell
        // is recycled.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_list_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
            holder.topDivider = (TextView) convertView.findViewById(R.id.topDivider);
            holder.bottomDivider = (TextView) convertView.findViewById(R.id.bottomDivider);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // getView is only reached for positions below getCount, so mData is non-null here.
        Service service = mData.get(position);
        holder.textView.setText(service.getName());
        // Without a code the icon background is cleared, so a recycled cell drops its previous
        // icon.
        if (!PublicFunction.isStringNullOrEmpty(service.getCode())) {
        	// serviceCode2Resid turns the code into a drawable resource id, which is set as the
        	// icon's background rather than its image.
        	holder.imageView.setBackgroundResource(PublicFunction.serviceCode2Resid(service.getCode()));
        } else {
        	// Resource id 0 removes the background.
        	holder.imageView.setBackgroundResource(0);
        }
        // Items without an id are disabled unless they are the "more" entry. All other items are
        // enabled.
        if (PublicFunction.isStringNullOrEmpty(service.getId()) && !service.isMore()) {
        	convertView.setEnabled(false);
        } else {
        	convertView.setEnabled(true);
        }
        // Positions 0 to 3 hide the bottom divider and 4 to 7 hide the top one; from 8 on both
        // dividers stay visible. For example, position 5 hides only the top divider.
        holder.topDivider.setVisibility(View.VISIBLE);
        // Both dividers are reset to visible first, because a recycled cell may have had one
        // hidden at its old position.
        holder.bottomDivider.setVisibility(View.VISIBLE);
        if(position < 4){
        	holder.bottomDivider.setVisibility(View.GONE);
        }else if(position < 8){
        	holder.topDivider.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView textView;
        private ImageView imageView;
        private TextView topDivider;
        private TextView bottomDivider;
    }

    /**
     * Only delegates to the base class.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    /**
     * Loads url into full_image with the shared options; each callback only logs the URI and
     * leaves the display to the loader.
     */
    private void displayImage(String url, final ImageView full_image){
        mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.i("onLoadingStarted imageUri:"+imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.i("onLoadingFailed imageUri:"+imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.i("onLoadingComplete imageUri:"+imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.i("onLoadingCancelled imageUri:"+imageUri);
            }
        });
    }
}
