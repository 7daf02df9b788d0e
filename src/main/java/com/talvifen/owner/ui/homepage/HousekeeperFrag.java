/*
 * Shows the current project's manager card and a grid of service tiles, and routes each tap to the
 * right screen. On every resume, a background task fetches the manager record for the
 * `default_project_id` preference. It fills the name, phone and description views and stores the
 * phone number, image path and `mid` value. The click handler reads those stored values: the call
 * button dials the phone number, and the custom-service tile opens a web page keyed by `mid`.
 * Several tiles first check the `userId` preference and send the user to login when it is empty.
 */
package com.talvifen.owner.ui.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.owner.ui.message.ChatActivity;
import com.talvifen.owner.ui.property.OftenPhoneActivity;
import com.talvifen.owner.ui.property.QuestingInvestActivity;
import com.talvifen.owner.ui.property.TravelEasyActivity;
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
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class HousekeeperFrag extends BaseFrag implements View.OnClickListener {
    /**
     * Set only on the first inflation, together with the cached root view.
     */
    private Activity curActivity;

    private View rootView;

    /**
     * Assigned in onActivityCreated; every Intent built in onClick uses it as the source context.
     */
    private Context mContext;

    private LinearLayout mLayoutPhone;
    private LinearLayout mLayoutQuestionNaire;
    private LinearLayout mLayoutDingzhi;

    private Button mBtnCall;

    private LinearLayout travelEasy, shequwenhua, daojia_fuwu_layout;

    private TextView mTvTitle;

    private TextView mTvName, mTvTel, mTvContent;

    /**
     * Relative image path from the last successful response; empty or null until one arrives, so
     * no image is loaded before that.
     */
    private String mNamePic;

    private ImageView mNameImage;

    /**
     * Holds the phone number from the last response; the call button ignores taps while it is null
     * or empty.
     */
    private String tel;

    /**
     * The `mid` value from the last response, appended to the custom-service page URL; while
     * empty, that tile does nothing.
     */
    private String mDingzhiUrl;

    private DisplayImageOptions mOptions;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and bound only once per fragment instance, so the fields set in
        // init stay valid across later onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.housekeeper_frag, null);
            curActivity = getActivity();
            init(rootView);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;

    }

    /**
     * Binds the header, the service tiles, the manager card views and the call button, and
     * registers this fragment as the click listener for every tappable view.
     */
    private void init(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mTvTitle.setText(R.string.housekeeper);
        // Hides the left header area on this page, whereas the More screen shows it.
        view.findViewById(R.id.leftLayout).setVisibility(View.GONE);
        mLayoutPhone = (LinearLayout) view.findViewById(R.id.phone_layout);
        mLayoutQuestionNaire = (LinearLayout) view
                .findViewById(R.id.questionnaireLayout);
        mLayoutPhone.setOnClickListener(this);
        mLayoutQuestionNaire.setOnClickListener(this);
        mLayoutDingzhi = (LinearLayout) view.findViewById(R.id.dingzhifuwu_layout);
        mLayoutDingzhi.setOnClickListener(this);
        travelEasy = (LinearLayout) view.findViewById(R.id.travel_easy_layout);
        travelEasy.setOnClickListener(this);
        shequwenhua = (LinearLayout) view.findViewById(R.id.shequwenhua_layout);
        shequwenhua.setOnClickListener(this);
        daojia_fuwu_layout = (LinearLayout) view.findViewById(R.id.daojia_fuwu_layout);
        daojia_fuwu_layout.setOnClickListener(this);
        view.findViewById(R.id.more_service_layout).setOnClickListener(this);
        mNameImage = (ImageView) view.findViewById(R.id.name_icon);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvTel = (TextView) view.findViewById(R.id.tv_tel);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mBtnCall = (Button) view.findViewById(R.id.btn_call);
        mBtnCall.setOnClickListener(this);
        // Loading, empty-URI and failure all show no placeholder; images are cached in memory and
        // on disk, scaled exactly and drawn with 20-pixel rounded corners.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnFail(null)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(20)).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning from login or any child screen fetches the
        // manager record again.
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A fresh task is created on each refresh because an AsyncTask instance can be executed
        // only once.
        RequestImageUrlThread task = new RequestImageUrlThread();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.questionnaireLayout:// 问卷调查
                // Login gate: an empty `userId` preference opens LoginActivity for result with
                // request code 2; otherwise the questionnaire opens directly.
                if (PublicFunction.isStringNullOrEmpty(PublicFunction
                        .getPrefString("userId", ""))) {
                    intent.setClass(mContext, LoginActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    intent.setClass(mContext, QuestingInvestActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.phone_layout:// 常用电话
                // Same gate as the questionnaire, but with request code 3.
                if (PublicFunction.isStringNullOrEmpty(PublicFunction
                        .getPrefString("userId", ""))) {
                    intent.setClass(mContext, LoginActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    intent.setClass(mContext, OftenPhoneActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_call:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call. For example, tel "12345" becomes the URI `tel:12345`.
                if (!PublicFunction.isStringNullOrEmpty(tel)) {
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
                break;
            case R.id.travel_easy_layout:
                intent.setClass(mContext, TravelEasyActivity.class);
                startActivity(intent);
                break;
            case R.id.dingzhifuwu_layout:
                // This tile acts only once a `mid` has been received. If the user is not logged
                // in, login is started as a plain activity, so the user has to tap again
                // afterwards.
                if (!PublicFunction.isStringNullOrEmpty(mDingzhiUrl)) {
                    if (PublicFunction.isStringNullOrEmpty(PublicFunction
                            .getPrefString("userId", ""))) {
                        intent.setClass(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(mContext, WebViewActivity.class);
                        // The page address is the fixed detail URL with `mid` appended as the
                        // query value; for example, `mid` "42" gives
                        // `...showDetailsClientPage.do?mid=42`.
                        intent.putExtra(
                                "extra_prefix",
                                "http://owner-service.example/qpi/area_ProjectManager_showDetailsClientPage.do?mid="
                                        + mDingzhiUrl);
                        intent.putExtra("isFromHouseKeeper", true);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.shequwenhua_layout:
                intent.setClass(mContext, ChatActivity.class);
                // The chat screen tells this entry apart by both the action and the `type` extra,
                // both set to "communityCulture".
                intent.setAction("communityCulture");
                intent.putExtra("type", "communityCulture");
                startActivity(intent);
                break;
            case R.id.daojia_fuwu_layout:
                intent.setClass(mContext, BackHomeActivity.class);
                startActivity(intent);
                break;
            case R.id.more_service_layout:
                intent.setClass(mContext, MoreHouseKeepServiceActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void onLeftClicked(View view){
        ((Activity)mContext).finish();
    }

    /**
     * 广播接收器
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((Activity) mContext).finish();
        }

    }


    private class RequestImageUrlThread extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when the request throws, and onPostExecute then skips parsing.
            String result = "";
            // If the preference is unset, the URL ends in `projectId=` with an empty value.
            String projectId = PublicFunction.getPrefString(
                    "default_project_id", "");
            String url = "http://owner-service.example/qpi/rest/projectManagerInfo/getProjectManagerByProjectId?projectId="
                    + projectId;
            ParseTool parse = new ParseTool();
            try {
                result = parse.getStringDataOfGet(url, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread; it closes the base class's loading dialog before updating any
            // views.
            dismissLoadingDialog();
            if (!PublicFunction.isStringNullOrEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString returns an empty string for missing keys, so absent fields blank
                    // their views instead of throwing. A malformed body throws before any field is
                    // set, which keeps the previous values.
                    String content = obj.optString("content");
                    mTvContent.setText(content);
                    String name = obj.optString("name");
                    mTvName.setText(name);
                    tel = obj.optString("tel");
                    mTvTel.setText(tel);
                    mNamePic = obj.optString("path");
                    mDingzhiUrl = obj.optString("mid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This check sits outside the parse block, so a failed request leaves the previous
            // `mNamePic` in place and that image is loaded again.
            if (!PublicFunction.isStringNullOrEmpty(mNamePic)) {
                // The server returns a relative path, which is joined to the service base; for
                // example, "img/a.png" becomes `.../qpi/img/a.png`.
                String fullurl = "http://owner-service.example/qpi/" + mNamePic;
                Log.i("url", fullurl);
                displayImage(fullurl, mNameImage);
            }

        }

        /**
         * Loads the URL into the given view with `mOptions`; the listener only logs, except on
         * cancellation.
         */
        private void displayImage(String url, final ImageView full_image) {
            mImageLoader.displayImage(url, full_image, mOptions,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            Log.i("onLoadingFailed imageUri:" + imageUri);
                            Log.i("position:" + view.getTag()
                                    + "onLoadingFailed view.getWidth():"
                                    + view.getWidth());
                            ImageView imageView = (ImageView) view;
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            Log.i("onLoadingComplete imageUri:" + imageUri);

                        }

                        // On cancellation the view stretches to full width and its height is set
                        // to half the screen width, for example 1080 px wide gives 540 px high.
                        // The image is then cleared.
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            ImageView imageView = (ImageView) view;
                            if (imageView != null) {
                                WindowManager wm = HousekeeperFrag.this
                                        .getActivity().getWindowManager();
                                int width = wm.getDefaultDisplay().getWidth();
                                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = width / 2;
                                imageView.setLayoutParams(lp);
                                imageView.setImageBitmap(null);
                            }
                        }
                    });
        }

    }


}
