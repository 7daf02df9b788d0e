/*
 * Fills a home-screen grid with goods entries. Each cell shows the goods name and a picture loaded
 * from a fixed base URL followed by the entry's goods URL. Cells are reused through a ViewHolder
 * held in the view's tag. The top divider and the picture are set on every bind, while the bottom
 * divider is never changed after inflation. Image loads go through the shared ImageLoader with
 * memory and disk caching and rounded corners, and their callbacks only log.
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

import com.talvifen.model.goodsBeans;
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

public class ServiceHomeAdapter extends BaseAdapter {
    /**
     * Held by reference; a null list reports a count of zero.
     */
    ArrayList<goodsBeans> mData = null;
    Context mContext;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    public ServiceHomeAdapter(ArrayList<goodsBeans> data, Context context) {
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
        // This new holder is kept only when the cell is inflated; a recycled cell supplies its own
        // from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_list_item_home, null);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
            holder.topDivider = (TextView) convertView.findViewById(R.id.topDivider);
            holder.bottomDivider = (TextView) convertView.findViewById(R.id.bottomDivider);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        goodsBeans service = mData.get(position);
        // Items with a goods id hide the top divider
        if(!PublicFunction.isStringNullOrEmpty(service.getGoodsId())){
            holder.topDivider.setVisibility(View.GONE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
        }
        //设置文字
        holder.textView.setText(service.getGoodsName());
        if (!PublicFunction.isStringNullOrEmpty(service.getGoodsUrl())) {
            // The URL is the fixed prefix plus the goods URL; for example, a goods URL of "x.png"
            // loads the prefix followed by "x.png".
            displayImage("http://pictures.example/qpi/" +service.getGoodsUrl(), holder.imageView);
        } else {
            // Cancelling stops a pending load for this recycled view's earlier entry from filling
            // the now empty cell.
            mImageLoader.cancelDisplayTask(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds the child views of one cell, found once at inflation.
     */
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
     * Uses the options from the constructor. Every callback just logs the URI; the loader itself
     * sets the bitmap when a load succeeds.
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
