/*
 * Serves as the base for grid adapters over a list of goods beans. Subclasses build each cell in
 * getView and can call displayImage to load a picture into it through the shared ImageLoader. The
 * list passed in is kept by reference, not copied, so the count and items follow it, and the
 * caller must call notifyDataSetChanged after changing it. Every image uses one set of options
 * built in the constructor, with memory and disk caching and rounded corners.
 */
package com.talvifen.owner.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvifen.model.goodsBeans;
import com.talvifen.util.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public abstract class GoodsGridviewAapter extends BaseAdapter {
    /**
     * The constructor replaces this empty default with its argument.
     */
    public List<goodsBeans> mGoodList = new ArrayList<>();
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    public GoodsGridviewAapter(List<goodsBeans> mGoodList) {
        this.mGoodList = mGoodList;
        // No placeholder images are set for loading, for an empty URI or for failure. EXACTLY
        // scales the decoded image down to match the target view's size.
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
        return mGoodList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Starts an asynchronous load of url into full_image; the callbacks arrive later, after
     * getView has returned.
     */
    public void displayImage(String url, final ImageView full_image){
        // The listener only logs, except on completion, where it puts the bitmap on the view it is
        // given if the displayer left that view empty.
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
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() == null) {
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.i("onLoadingCancelled imageUri:"+imageUri);
            }
        });
    }
    /**
     * Subclasses inflate or reuse the cell here and may call displayImage for its picture.
     */
    @Override
    public abstract View getView(final int position, View view, final ViewGroup parent) ;
}
