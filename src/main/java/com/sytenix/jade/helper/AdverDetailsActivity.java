/*
 * Detail screen for one advert passed in the intent extra "adver". A QProgressWebView shows the
 * advert's taskList HTML or, failing that, its link URL, and a floating button takes its label,
 * title and action from adverType. Type 1 claims a coupon through SytenixHttpHelper.getBonous and
 * closes on success; types 2 to 4 open BookManageActivity with the same advert and close; any
 * other type hides the button. initView must run before initListener, which reads the views and
 * the mAdver set in onCreate. Back presses walk the web history before closing, and onDestroy
 * tears the web view down.
 */
package com.sytenix.jade.helper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cellcom.com.cn.sytenix.utils.SystemBarHelper;
import cellcom.com.cn.sytenix.utils.ToastUtils;
import cellcom.com.cn.sytenix.widget.Header;

import com.sytenix.jade.Api.BaseCallModel;
import com.sytenix.jade.Api.SytenixHttpHelper;
import com.sytenix.jade.Api.ISytenixHttpCallBack;
import com.sytenix.jade.FragmentActivityBase;
import com.sytenix.jade.bean.Advers;
import com.sytenix.jade.bean.Bonous;
import com.sytenix.jade.widget.QProgressWebView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velmetec.xjwyowner.R;

import java.util.List;

public class AdverDetailsActivity extends FragmentActivityBase {

    /**
     * Null until onCreate reads the extra; it stays null when the intent has no advert, which
     * initListener turns into the disabled error button.
     */
    Advers mAdver;
    private Header mHeader;
    private Button mBtnHandle;
    private RelativeLayout rl_floatbutton_adverdetails;
    private QProgressWebView mQProgressWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fetchbonous_new);
        SystemBarHelper.setCustomStatusBar(R.drawable.shape_adver_btn_orange_nomal_bg);
        SystemBarHelper.tintStatusBar(getWindow(), Color.BLACK);
        initView();

        if (getIntent() != null) {
            mAdver = (Advers) getIntent().getSerializableExtra("adver");
            // With no advert, initListener still runs to set the back arrow and the error state
            // before returning.
            if (mAdver == null) { initListener(); return; }
            // A non-blank taskList wins and is rendered as inline HTML with no base URL; only when
            // it is null or blank does the link URL load. If both are missing, the web view stays
            // empty.
            if (mAdver.getTaskList() != null && !TextUtils.isEmpty(mAdver.getTaskList().trim())) {
                mQProgressWebView.loadDataWithBaseURL(null, mAdver.getTaskList(),
                        "text/html", "UTF-8", null);

            } else if (mAdver.getLinkurl() != null) {
                mQProgressWebView.loadUrl(mAdver.getLinkurl());
            }
        }
        initListener();
    }

    /**
     * 领取优惠券
     */
    private void getBonous(Advers advers) {
        // Only return code 1 has an effect: a toast and closing the screen. Other codes, failures
        // and JSON errors leave the screen as it is, with the button still enabled.
        SytenixHttpHelper.getBonous(this, advers.getId(), new ISytenixHttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String strResult) {
                try {
                    Gson gson = new Gson();
                    BaseCallModel<List<Bonous>> data = gson.fromJson(strResult, new TypeToken<BaseCallModel<List<Bonous>>>() {
                    }.getType());

                    String strResultCode = data.getReturncode();

                    switch (strResultCode) {
                        case "1":
                            ToastUtils.show(AdverDetailsActivity.this, "领取优惠劵成功,请到我的优惠劵查看！");
                            AdverDetailsActivity.this.finish();
                            break;
                        default:
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {

            }
        });
    }

    private void initListener() {
        mHeader.setLeftImageVewRes(R.drawable.main_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdverDetailsActivity.this.finish();
            }
        });
        if (mAdver != null) {
            final String title = mAdver.getTitle();
            // Remaining stock is allCount minus fetchCount: 10 and 7 give 3 left, while 10 and 10
            // give 0, which counts as sold out.
            int allcount = Integer.valueOf(mAdver.getAllCount());
            int fetchCount = Integer.valueOf(mAdver.getFetchCount());
            int count = allcount - fetchCount;
            // A sold-out coupon keeps "已领光" on its disabled button.
            if (count <= 0) {
                mBtnHandle.setEnabled(false);
                mBtnHandle.setText("已领光");
                mBtnHandle.setBackgroundResource(android.R.color.background_dark);
            }
            // The sold-out label is set again in each branch because each branch overwrites the
            // button text; while the button is disabled, the click listener set below cannot fire.
            if (mAdver.getAdverType().equals("1")) {
                mBtnHandle.setText(count <= 0 ? "已领光" : "领取优惠券");
                mHeader.setTitle("领取优惠劵");
                mBtnHandle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBonous(mAdver);
                    }
                });
            } else if (mAdver.getAdverType().equals("2")
                    || mAdver.getAdverType().equals("3")
                    || mAdver.getAdverType().equals("4")) {

                mBtnHandle.setText(count <= 0 ? "已领光" : "预约办理");
                mHeader.setTitle("预约办理");
                mBtnHandle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(AdverDetailsActivity.this, BookManageActivity.class);
                        intent.putExtra("adver", mAdver);
                        startActivity(intent);
                        AdverDetailsActivity.this.finish();
                    }
                });
            } else {
                // Types other than 1 to 4 only show the advert title and hide both the button and
                // its container.
                mHeader.setTitle(title);
                rl_floatbutton_adverdetails.setVisibility(View.GONE);
                mBtnHandle.setVisibility(View.GONE);
            }
        } else {
            // Reached when no advert was passed: the button shows an error and is disabled.
            mBtnHandle.setText("数据出错,请重试！");
            mBtnHandle.setEnabled(false);
            mBtnHandle.setBackgroundResource(R.drawable.shape_adver_btn_orange_nomal_bg);
        }

    }

    private void initView() {
        mHeader = ((Header) findViewById(R.id.header));
        rl_floatbutton_adverdetails = (RelativeLayout) findViewById(R.id.rl_floatbutton_adverdetails);
        mBtnHandle = (Button) findViewById(R.id.btn_floatbutton_adverdetails);
        mQProgressWebView = (QProgressWebView) findViewById(R.id.qprogressView);
    }

    @Override
    protected void onDestroy() {
        // The web view is cleared and destroyed before super.onDestroy; after destroy() it must
        // not be used again.
        mQProgressWebView.clearCache(true);
        mQProgressWebView.destroyDrawingCache();
        mQProgressWebView.clearHistory();
        mQProgressWebView.removeAllViews();
        mQProgressWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history; only when there is none left does the
        // activity handle it and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && mQProgressWebView.canGoBack()) {
            mQProgressWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
