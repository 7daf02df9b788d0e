/*
 * Shows a list of nearby sellers for the current project, optionally narrowed to one service
 * passed in the launching Intent under "service". onCreate builds the list and its adapter, then
 * starts LoadAroundBusinessTask. That task fetches and parses the seller list off the main thread
 * and, on success, refills the list that BusinessAdapter reads and attaches the adapter. Each row
 * shows name, price per person, address, rating, labels and a thumbnail, and has a dial button.
 * Tapping a row opens AroundBusinessDetailActivity with that seller's id.
 */
package com.talvifen.owner.ui.property;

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
import com.talvifen.owner.ui.BaseActivity;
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

public class AroundBusinessActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private TextView title;
    private Context mContext;

    private Service mService;
    private ListView listView;
    private BaseAdapter businessAdapter;
    /**
     * Backing list shared by reference with BusinessAdapter; the load task changes it in place, so
     * the adapter sees new rows without being rebuilt.
     */
    private List<AroundBusiness> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_business_index_layout);
        mService = (Service) getIntent().getSerializableExtra("service");
        // init() must run before the adapter is built because it creates list, and the adapter
        // stores whatever reference it is given, so building it first would leave the adapter with
        // null.
        init();
        businessAdapter = new BusinessAdapter(this, list);
        listView.setOnItemClickListener(this);
        // The adapter is not attached here; onPostExecute attaches it only after a successful
        // load, so an empty or failed first load leaves the list view without an adapter.
        refreshData();
    }

    private void init() {
        mContext = this;
        title = (TextView) findViewById(R.id.tvTitle);
        // A launching Intent without a "service" extra means the unfiltered list, and the title
        // then comes from a fixed resource instead of the service name.
        if (mService != null) {
            title.setText(mService.getName());
        } else {
            title.setText(getString(com.baidu.navisdk.R.id.bnav_rg_turninfo_card_and_progress));
        }

        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<AroundBusiness>();
    }

    @Override
    public void onLeftClicked(View view) {
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void refreshData() {
        LoadAroundBusinessTask task = new LoadAroundBusinessTask();
        task.execute();
    }

    /**
     * Each call to refreshData runs one fetch; the parsed rows stay in serviceList until
     * onPostExecute copies them into the activity's list on the main thread.
     */
    private class LoadAroundBusinessTask extends AsyncTask<Void, Void, Integer> {
        private List<AroundBusiness> serviceList;

        // Result codes: 1 = data loaded, 2 = no data, 0 = failure
        @Override
        protected Integer doInBackground(Void... params) {
            int responseResult = 0;
            ParseTool pt = new ParseTool();
            String projectId = PublicFunction.getPrefString(
                    "default_project_id", "");
            // Without a service the general seller list is requested; with one, a service-specific
            // endpoint is used and the service id is added as serverId. An unset project
            // preference gives an empty projectId parameter.
            String url = "http://api.example/qpi/rest/crmManageSellerInfo/manageSellerList?projectId=" + projectId;
            if (mService != null) {
                url = "http://api.example/qpi/rest/crmServiceInfo/serviceManageSeller?projectId=" + projectId
                        + "&serverId=" + mService.getId();

            }

            Log.i("url:" + url);
            try {
                InputStream is = pt.getUrlDataOfGet(url, false);
                serviceList = pt.getManageSellerList(is);
                // A null or empty parse result counts as 2 (no data) rather than as an error, so
                // the user gets the no-data toast instead of the failure toast.
                if (serviceList != null && serviceList.size() > 0) {
                    responseResult = 1;
                } else {
                    responseResult = 2;
                }
            } catch (IOException e) {
                Log.i("download business infor url exception", e.getMessage());
                responseResult = 0;
                e.printStackTrace();
            } catch (URISyntaxException e) {
                Log.i("download business infor url exception", e.getMessage());
                responseResult = 0;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.i("analyze xml for service type exception", e.getMessage());
                e.printStackTrace();
                responseResult = 0;
            }
            return responseResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("正在查询");
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            if (result == 1) {
                if (list != null) {
                    // Calling removeAll with the list itself empties it, so a reload replaces the
                    // rows rather than appending duplicates.
                    list.removeAll(list);
                }
                list.addAll(serviceList);
                // The adapter is attached here because onCreate never attaches it;
                // notifyDataSetChanged then redraws from the refilled list.
                listView.setAdapter(businessAdapter);
                businessAdapter.notifyDataSetChanged();
            } else if (result == 2) {
                showCustomToast(getString(R.string.no_data));
            } else {
                showCustomToast(getString(R.string.select_fail));
            }
        }
    }

    /**
     * Binds AroundBusiness entries to the item layout, keeping a ViewHolder in each row's tag so
     * that recycled rows skip the findViewById lookups.
     */
    private class BusinessAdapter extends BaseAdapter {

        private Context context = null;
        private List<AroundBusiness> list;
        private DisplayImageOptions options;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public BusinessAdapter(Context context, List<AroundBusiness> list) {
            super();
            this.context = context;
            this.list = list;
            // The loading, empty-URI and failure placeholders are all null, so a missing image
            // shows nothing; images are cached in memory and on disk and drawn with 20-pixel
            // rounded corners.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null).showImageForEmptyUri(null)
                    .showImageOnFail(null).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer(20)).build();
        }

        @Override
        public int getCount() {
            // Yields 0 for an empty list, 1 for one item and the size otherwise, which equals
            // list.size() in every case; for example, 3 items give 3.
            return list.size() == 0 ? 0 : list.size() < 2 ? 1 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so onItemClick looks the seller up through getItem
            // rather than by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its views are cached in a ViewHolder tag. A recycled row reuses that holder, so
            // every field below must be reset because it still shows the previous seller.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.around_business_frament_item2, null);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.name);
                viewHolder.picture = (ImageView) convertView
                        .findViewById(R.id.picture);
                viewHolder.isVip = (ImageView) convertView
                        .findViewById(R.id.isVip);
                viewHolder.perConsumption = (TextView) convertView
                        .findViewById(R.id.perConsumption);
                viewHolder.distance = (TextView) convertView
                        .findViewById(R.id.distance);
                viewHolder.address = (TextView) convertView
                        .findViewById(R.id.address_around);
                viewHolder.btnCall = (Button) convertView
                        .findViewById(R.id.btnCall);
                viewHolder.mStarsLayout = (StarsLayout) convertView
                        .findViewById(R.id.starLayout);
                viewHolder.mLableLayout = (LinearLayout) convertView
                        .findViewById(R.id.lable_layout);
                viewHolder.isVerfied = (ImageView) convertView
                        .findViewById(R.id.isVip);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AroundBusiness around = list.get(position);
            viewHolder.name.setText(around.getBusinessName());
            // The price reads as the ￥ sign, the per-person amount, a slash and the localized
            // people string; for example, 50 becomes ￥50/ followed by that string.
            viewHolder.perConsumption.setText("￥"
                    + around.getPerConsumption() + "/"
                    + getString(R.string.people));
            viewHolder.distance.setText("65km");
            viewHolder.address.setText(around.getAddress());
            // Only an isVerified value of exactly "1" shows the badge and the distance text. Null,
            // empty or any other value hides the badge and leaves the distance invisible but still
            // taking up space.
            if (!PublicFunction.isStringNullOrEmpty(around.getIsVerified())
                    && around.getIsVerified().equals("1")) {
                viewHolder.isVip.setVisibility(View.VISIBLE);
                viewHolder.distance.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isVip.setVisibility(View.GONE);
                viewHolder.distance.setVisibility(View.INVISIBLE);

                if (around.getIsVerified() != null) {
                    if (around.getIsVerified().equals("0")) {
                        viewHolder.isVerfied.setVisibility(View.INVISIBLE);
                    } else if (around.getIsVerified().equals("1")) {
                        viewHolder.isVerfied.setVisibility(View.VISIBLE);
                    }
                }
            }

            String url = around.getImageUrl();
            // A non-empty image path is converted to its thumbnail path and prefixed with the API
            // base before loading.
            if (!PublicFunction.isStringNullOrEmpty(url)) {
                url = "http://api.example/qpi/"
                        + PublicFunction.getThumbnailUrl(url);
                displayImage(url, viewHolder.picture);
            } else {
                // Cancelling matters for recycled rows, because a load still pending for the
                // previous seller would otherwise land in this row after it has been cleared.
                imageLoader.cancelDisplayTask(viewHolder.picture);
                viewHolder.picture.setImageBitmap(null);
            }

            // A new listener is set on every bind so that the button captures this row's seller;
            // an empty phone number does nothing. ACTION_DIAL only opens the dialer with the
            // number filled in.
            viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PublicFunction.isStringNullOrEmpty(around.getPhone())) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + around.getPhone()));
                        AroundBusinessActivity.this.startActivity(intent);
                    }
                }
            });
            viewHolder.mStarsLayout.setScore(around.getScore());

            String lables = around.getLable();
            if (!PublicFunction.isStringNullOrEmpty(lables)) {
                // Labels arrive as one string separated by |, so "wifi|parking" gives two chips.
                // Old chips are removed first because a recycled row still holds the previous
                // seller's chips.
                viewHolder.mLableLayout.removeAllViews();
                String[] services = lables.split("\\|");
                if (services.length > 0) {
                    for (int i = 0; i < services.length; i++) {
                        View view = LayoutInflater.from(mContext).inflate(
                                R.layout.support_service, null);
                        TextView textView = (TextView) view
                                .findViewById(R.id.name);
                        textView.setText(services[i]);
                        textView.setTextSize(10);
                        viewHolder.mLableLayout.addView(view);
                    }
                }
            } else {
                // Cleared in this branch too, so that a recycled row never keeps labels from
                // another seller.
                viewHolder.mLableLayout.removeAllViews();
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView name;
            private TextView perConsumption;
            private TextView distance;
            private TextView address;
            private ImageView isVip;
            private ImageView picture;
            private Button btnCall;
            private LinearLayout mLableLayout;
            private StarsLayout mStarsLayout;
            private ImageView isVerfied; // 是否经过官方认证
        }

        /**
         * Loads through the shared ImageLoader with this adapter's options; on failure the bitmap
         * is set to null so the row shows no image.
         */
        private void displayImage(String imageUri, ImageView view) {
            imageLoader.displayImage(imageUri, view, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                            Log.i("onLoadingFailed imageUri:" + imageUri);
                            ((ImageView) view).setImageBitmap(null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            Log.i("onLoadingComplete imageUri:" + imageUri);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Looks the seller up through the adapter by position and passes its business id under
        // "extra_prefix", the key that AroundBusinessDetailActivity reads.
        AroundBusiness business = (AroundBusiness) parent.getAdapter().getItem(
                pos);
        Intent intent = new Intent(this, AroundBusinessDetailActivity.class);
        intent.putExtra("extra_prefix", business.getBusinessId());
        startActivity(intent);
    }
}
