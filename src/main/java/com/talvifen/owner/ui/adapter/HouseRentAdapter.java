/*
 * Binds rental and sale listings to list rows, filling in the name, room type, size, a rent-type
 * label, a price and a thumbnail for each entry of the list given at construction. Row views are
 * reused through a ViewHolder kept in the view's tag, so getView rewrites the fields from the
 * current entry. The thumbnail is the first path in the listing's picture field. It loads through
 * the shared ImageLoader with rounded corners and memory and disk caching, and a failed or
 * cancelled load clears it.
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

import com.talvifen.model.HouseRent;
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

public class HouseRentAdapter extends BaseAdapter {
    /**
     * Holds the cached child views of one row; it is created once, when the row is inflated, and
     * stored as the row's tag.
     */
    class ViewHolder {
        private TextView nameText;
        private TextView priceText;
        private TextView housePatternText;
        private TextView houseSizeText;
        private TextView rentTypeText;
        private ImageView pictureImage;
    }
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Context mContext;
    private DisplayImageOptions mOptions;
    /**
     * This is the caller's list, held by reference; getCount and getItem read it directly.
     */
    private List<HouseRent> mHouseRentInfos;

    public HouseRentAdapter(Context context, List<HouseRent> rentInfos) {
        super();
        mContext = context;
        mHouseRentInfos = rentInfos;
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
        return mHouseRentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mHouseRentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            // The row is inflated without a parent, so its root layout params are not applied from
            // the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.house_sales_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.nameText = (TextView) convertView.findViewById(R.id.info_name);
            mViewHolder.priceText = (TextView) convertView.findViewById(R.id.info_price);
            mViewHolder.housePatternText = (TextView) convertView.findViewById(R.id.info_roomtype);
            mViewHolder.houseSizeText = (TextView) convertView.findViewById(R.id.info_area);
            mViewHolder.rentTypeText = (TextView) convertView.findViewById(R.id.info_check);
            mViewHolder.pictureImage = (ImageView) convertView.findViewById(R.id.iv_publish);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        HouseRent info = mHouseRentInfos.get(position);
        mViewHolder.nameText.setText(info.getProjectName());
        // The price is set here in the monthly format, then overwritten below. This text stays
        // only when the record type is not 2 and the price type is neither 1 nor 2.
        mViewHolder.priceText.setText(mContext.getString(R.string.house_price_by_month, String.valueOf(info.getPrice())));
        mViewHolder.housePatternText.setText(info.getRoomTypeName());
        mViewHolder.houseSizeText.setText(info.getHouseSize() + mContext.getString(R.string.house_info_ping));
        // Record type 0 or 1 gives a fixed label and 2 uses the entry's property name; any other
        // value leaves the label as it was.
        switch (Integer.valueOf(info.getRecordType())) {
            case 0:
                mViewHolder.rentTypeText.setText("长租");
                break;
            case 1:
                mViewHolder.rentTypeText.setText("短租");
                break;
            case 2:
                mViewHolder.rentTypeText.setText(info.getPropertyInhandeName());
                break;
            default:
                break;
        }
        // Only the first comma-separated path is loaded; for example "a.jpg,b.jpg" loads "a.jpg".
        // When that path is empty no load starts, and the row's picture is cleared.
        String temp = info.getPicPath().split(",")[0];
        if (!PublicFunction.isStringNullOrEmpty(temp)) {
            displayImage(temp, mViewHolder.pictureImage);
        } else {
            // Cancelling first stops a load started for this recycled view's earlier row from
            // filling it later.
            mImageLoader.cancelDisplayTask(mViewHolder.pictureImage);
            mViewHolder.pictureImage.setImageBitmap(null);
        }
        // Record type 2 shows a total price; the others show a price per day or per month
        if (Integer.valueOf(info.getRecordType()).intValue() == 2) {
            // For example, a price of 120 shows as "￥120万元", with no per-period format string.
            mViewHolder.priceText.setText("￥" + info.getPrice() + "万元");
        } else {
            // Price type 1 uses the per-day string and 2 the per-month string, each given the
            // price as a Float.
            switch (info.getPriceType()) {
                case 1:
                    mViewHolder.priceText.setText(mContext.getString(R.string.house_price_by_day, Float.valueOf(info.getPrice())));
                    break;
                case 2:
                    mViewHolder.priceText.setText(mContext.getString(R.string.house_price_by_month, Float.valueOf(info.getPrice())));
                    break;
            }
        }
        return convertView;
    }
    /**
     * Loads url into full_image. Only failure and cancellation act: they clear the view, so a
     * recycled row does not keep an older picture. Completion just logs.
     */
    private void displayImage(String url, final ImageView full_image){
        mImageLoader.displayImage(url, full_image, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ImageView imageView = (ImageView) view;
                if(imageView != null)
                {
                    imageView.setImageBitmap(null);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.i("onLoadingComplete imageUri:"+imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ImageView imageView = (ImageView) view;
                if(imageView != null) {
                    imageView.setImageBitmap(null);
                }
            }
        });
    }
}
