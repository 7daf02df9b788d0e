/*
 * Shows the detail of one second-hand listing whose id arrives as the "stId" intent extra.
 * onCreate starts DownScondDetailTask before looking up the views. The task fetches and parses the
 * detail off the main thread, and its onPostExecute calls setData to fill the text views, show the
 * first picture and collect every picture path into mImgsUrl. Tapping the picture opens
 * ImageBrowserActivity with that list, and tapping the phone icon calls the listing's number.
 * displayImage loads a URL through the shared ImageLoader and resizes the target view to screen
 * width while keeping the picture's aspect ratio.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.model.OFile;
import com.talvifen.model.SecondhandInfo;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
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

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 二手详细
 */
public class SecondDetaiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Process-wide singleton; Universal Image Loader expects init to have been called on it before
     * any displayImage call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Listing id taken from the intent and appended, unencoded, to the detail request URL.
     */
    private String stId;
    private TextView mTvTitle;
    private TextView tvGoodsName, tvGoodsPrice, tvGoodsBroadcastTime, tvGoodsOld, tvGoodsRegion,
            tvGoodsCategory, tvGoodsDesc, tvPhoneNumber;
    /**
     * Stays null until the detail task parses a result; it is assigned on the background thread
     * and read on the main thread.
     */
    private SecondhandInfo secondDetail = null;
    private DisplayImageOptions options;
    /**
     * Every picture path of the listing as OFile entries of type 2, filled by setData and passed
     * to the image browser.
     */
    private ArrayList<OFile> mImgsUrl;
    /**
     * Screen width in pixels; displayImage sizes each loaded picture to this width.
     */
    private int width;
    private ImageView image, mTvPhone;
    private Gallery gallery;
    private ImageAdapter ia;
    /**
     * Path and caption lists shared by reference with ImageAdapter, which reads the same position
     * from both.
     */
    private ArrayList<String> gpath, gshuo;
    /**
     * Kept so onDestroy can cancel the request.
     */
    private DownScondDetailTask detailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secondhandd_detail_layout);
        // Read before initData because the task builds its URL from stId.
        stId = getIntent().getStringExtra("stId");
        // The task starts before init, but onPostExecute is posted to the main thread and can only
        // run after onCreate returns, so the views setData needs are found by then.
        initData();
        init();
    }

    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.secondhand_show_detail));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        mTvPhone = (ImageView) findViewById(R.id.phone_number);
        mTvPhone.setOnClickListener(this);

        gpath = new ArrayList<String>();
        gshuo = new ArrayList<String>();
        tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
        tvGoodsPrice = (TextView) findViewById(R.id.tvGoodsPrice);
        tvGoodsBroadcastTime = (TextView) findViewById(R.id.tvBroadcastTime);
        tvGoodsOld = (TextView) findViewById(R.id.tvGoodsOld);
        tvGoodsRegion = (TextView) findViewById(R.id.tvGoodsRegion);
        tvGoodsCategory = (TextView) findViewById(R.id.tvGoodsCategory);
        tvGoodsDesc = (TextView) findViewById(R.id.tvGoodsDesc);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        mImgsUrl = new ArrayList<>();
        // Null placeholders leave the view blank while loading, for an empty URI and on failure;
        // pictures are cached in memory and on disk, scaled exactly and drawn with 20 px rounded
        // corners.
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

        // Gallery 图片实现

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(this);


        gallery = (Gallery) findViewById(R.id.gallery);
        // 将Gallery向左偏移半屏加60dp
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
                .getLayoutParams();

        // The left margin becomes minus half the screen width plus 60dp; a 1080 px screen at
        // density 3 gives -(540 + 180) = -720 px.
        mlp.setMargins(-(metrics.widthPixels / 2 + (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                                metrics)), mlp.topMargin, mlp.rightMargin,
                mlp.bottomMargin);

        ia = new ImageAdapter(SecondDetaiActivity.this, gpath, gshuo);
        gallery.setAdapter(ia);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Shows the tapped position counted from 1, so the first item reads as picture 1.
                Toast.makeText(SecondDetaiActivity.this,
                        "点击了第" + (position + 1) + "张图片", Toast.LENGTH_LONG)
                        .show();

            }
        });
    }


    private void initData() {
        detailTask = new DownScondDetailTask();
        detailTask.execute();
    }

    @Override
    public void onLeftClicked(View v) {
        finish();
    }

    /**
     * Runs only after a successful download, so secondDetail is non-null here. The picture field
     * is a comma-separated list of paths: "a.jpg,b.jpg" shows a.jpg in the header image and adds
     * two OFile entries, including the first path.
     */
    private void setData() {
        // 此处先显示第一张图片
        String picture = secondDetail.getPicture();
        // With no picture, the header stays blank and mImgsUrl stays empty, so onClick ignores
        // taps on the image.
        if (!PublicFunction.isStringNullOrEmpty(picture)) {
            String[] imgs = picture.split(",");
                displayImage(imgs[0], image);
            for (String key : imgs) {
                OFile photo = new OFile();
                photo.setType(2);
                photo.setFilePath(key);
                mImgsUrl.add(photo);
            }
        }

        tvGoodsName.setText(secondDetail.getTitle());
        // The price is shown as received, prefixed by the currency sign, without number
        // formatting.
        tvGoodsPrice.setText("￥" + secondDetail.getPrice());
        tvGoodsBroadcastTime.setText(secondDetail.getCreateTime());
        tvGoodsOld.setText(secondDetail.getDegree());
        tvGoodsRegion.setText(secondDetail.getPositionName());
        tvGoodsCategory.setText(secondDetail.getClassifyName());
        tvGoodsDesc.setText(secondDetail.getDescription());
        // Contact person and phone are joined by one space in a single view.
        tvPhoneNumber.setText(secondDetail.getPerson() + " " + secondDetail.getPhone());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the phone icon that onClick disables before starting a call, so returning to
        // this screen allows another call.
        mTvPhone.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        if (detailTask != null) {
            // Cancelling with interrupt makes AsyncTask call onCancelled instead of onPostExecute,
            // so setData does not run on a destroyed activity.
            detailTask.cancel(true);
        }
        super.onDestroy();
    }

    /*
     * 加载图片
     */
    private void displayImage(String imageUrl, ImageView full_image) {

        // Loads asynchronously with the shared options; the listener only logs and adjusts the
        // target view.
        imageLoader.displayImage(imageUrl, full_image, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.i("onLoadingStarted imageUri:" + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                ((ImageView) view).setImageBitmap(null);
                Log.i("onLoadingFailed imageUri:" + imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.i("onLoadingComplete imageUri:" + imageUri);
                ImageView ivFormat = (ImageView) view;
                if (loadedImage != null) {
                    int widthp = loadedImage.getWidth();
                    int heightp = loadedImage.getHeight();
                    // Full screen width with height scaled by the picture's ratio; an 800x600
                    // picture on a 1080 px screen gets 1080 x (1080*600/800) = 1080 x 810.
                    ivFormat.setLayoutParams(new LinearLayout.LayoutParams(
                            width, width * heightp / widthp));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (mTvPhone == v) {
            // 详情未加载成功时没有号码可拨
            if (secondDetail == null || secondDetail.getPhone() == null) {
                return;
            }
            // Stays disabled until onResume, so repeated taps while the call screen opens start
            // only one call.
            mTvPhone.setEnabled(false);
            // ACTION_CALL dials at once rather than opening the dialer, and Android requires the
            // CALL_PHONE permission for it.
            intent.setAction(Intent.ACTION_CALL);
            // Surrounding whitespace is trimmed from the number before building the tel: URI.
            Uri data = Uri.parse("tel:" + secondDetail.getPhone().trim());
            intent.setData(data);
            startActivity(intent);
        } else if (image == v) {
            // Opens the browser only when setData collected at least one picture, passing the
            // whole list with mCanDelete set to false.
            if (mImgsUrl != null && mImgsUrl.size() > 0) {
                intent.setClass(SecondDetaiActivity.this, ImageBrowserActivity.class);
                intent.putExtra("mCanDelete", false);
                intent.putExtra("photos", mImgsUrl);
                startActivityForResult(intent, 1);
                // Plays zoom_enter for the incoming screen and no exit animation for this one.
                overridePendingTransition(R.anim.zoom_enter, 0);
            }
        }
    }

    /***************************** task *********************************/

    // 下载详细
    private class DownScondDetailTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getString(R.string.download_secondhand_detail_request));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 1 means a detail was parsed; 0 means the parser returned null or one of the caught
            // exceptions was thrown. Only 1 leads to setData.
            int result = 0;

            try {
                ParseTool pt = new ParseTool();
                String url = "http://api.example/qpi/rest/secondhandTradingInfo/tradingDetail"
                        +"?stId=" + stId;
                Log.i("download building detail url:" + url);
                InputStream is = pt.getUrlDataOfGet(url, false);
                // Writes the activity field on the background thread; AsyncTask makes it visible
                // to onPostExecute on the main thread.
                secondDetail = pt.getSecondDetail(is);
                if (secondDetail != null) {
                    result = 1;
                }
                Log.i("download building detail result:" + result);
            } catch (ClientProtocolException e) {
                result = 0;
                Log.i("download building detail exception:" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                result = 0;
                Log.i("submit building detail exception:" + e.getMessage());
                e.printStackTrace();
            } catch (URISyntaxException e) {
                result = 0;
                Log.i("submit building detail exception:" + e.getMessage());
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                result = 0;
                Log.i("submit building detail exception:" + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed only if still showing, so a dialog closed elsewhere is not dismissed
            // twice.
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            if (result == 1) {
                setData();
            } else {
                showCustomToast(R.string.load_fail);
            }
        }
    }

/**************************************gallery*************************************/

    /***** gallery 适配器 ****/
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        private Context context;
        private ArrayList<String> ipath;
        private ArrayList<String> arr;

        /**
         * Keeps the caller's lists by reference, so changes to them appear after
         * notifyDataSetChanged.
         */
        public ImageAdapter(Context c, ArrayList<String> path,
                            ArrayList<String> shuoming) {
            this.context = c;

            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ipath = path;

            arr = shuoming;

        }

        @Override
        public int getCount() {
            // The count comes from the path list, so the caption list must be at least as long,
            // since getView reads the same position from both.
            return ipath.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself instead of a data object.
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.pic_text_layout, null);

                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each item's picture goes through displayImage, which also resizes the item image to
            // screen width.
            displayImage(ipath.get(position), viewHolder.image);

            viewHolder.text.setText(arr.get(position));

            return convertView;
        }

    }

    /**
     * Holds one item's picture and caption views and is stored as that item view's tag.
     */
    private class ViewHolder {
        private ImageView image;
        private TextView text;
    }

}
