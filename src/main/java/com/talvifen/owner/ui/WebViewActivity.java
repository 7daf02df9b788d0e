/*
 * Hosts one X5 web page whose address and header title depend on which boolean extra the launching
 * Intent set. onCreate reads the extras, and init then wires the views, picks and loads the URL,
 * and installs clients. Those clients show a loading overlay while each page loads and copy each
 * page's title into the header. Page scripts can call back through the "Android" JavaScript bridge
 * to return to MainActivity or open the owner authentication screen. The header's left button
 * steps back through web history before closing the activity.
 */
package com.talvifen.owner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.owner.ui.neighborhood.RootLoadingLayout;
import com.talvifen.util.DebugLog;
import com.talvifen.util.Log;
import com.talvifen.view.X5WebView;
import com.velmetec.xjwyowner.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * @ClassName: WebViewActivity
 * @Description: 在Activity中使用X5内核
 */
public class WebViewActivity extends BaseActivity {

    private View mRootLayout;
    private RootLoadingLayout mLoadingLayout;
    private X5WebView mWebView;
    private TextView mTvTitle;
    private String mUrl;
    /**
     * Read from the "Module" extra, but nothing else in this class uses it.
     */
    private String mMoudle;
    /**
     * The flags below are tested in declaration order in init, so if several are true the first
     * one decides the URL and title.
     */
    private boolean isFromHomeFragNew = false;//区分是否是精彩推荐点入
    private boolean isFromHomeFragNew2 = false;//区分不是精彩推荐点入
    private boolean isFromHouseKeeper = false;// 定制服务

    private boolean isFromExpressOrder = false;// 快递查询

    private boolean isFromeNewAuthAddress = false;// 从新的认证地址访客管理点进的标记

    private boolean isFromOwnerAuthAddress = false;// 业主车辆放行点进的标记

    private boolean isFromBills = false; //物业缴费标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        // Holds a full address when one of the flags is set, or a path appended to the service
        // base when none is set.
        mUrl = getIntent().getStringExtra("extra_prefix");
        isFromHomeFragNew = getIntent().getBooleanExtra("isFromHomeFragNew",false);
        isFromHomeFragNew2 = getIntent().getBooleanExtra("isFromHomeFragNew2",false);
        isFromHouseKeeper = getIntent().getBooleanExtra("isFromHouseKeeper",false);
        isFromExpressOrder = getIntent().getBooleanExtra("isFromExpressOrder",false);
        isFromeNewAuthAddress = getIntent().getBooleanExtra("isFromeNewAuthAddress",false);
        isFromOwnerAuthAddress = getIntent().getBooleanExtra("isFromOwnerAuthAddress",false);
        isFromBills = getIntent().getBooleanExtra("isFromBills",false);
        mMoudle = getIntent().getStringExtra("Module");
        init();
    }

    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(com.baidu.navisdk.R.id.bnav_rg_turninfo_card));
        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        mRootLayout = findViewById(R.id.rootLayout);
        mLoadingLayout = (RootLoadingLayout) findViewById(R.id.loadingLayout);
        // Content stays hidden behind the loading layout until the first page finishes.
        mRootLayout.setVisibility(View.INVISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mWebView = (X5WebView) findViewById(R.id.webView);
        mWebView.requestFocus();
        // Built on every call but loaded only by the final else branch; if the extra is absent,
        // string concatenation ends the path with "null".
        String url = "http://service.example/qpi/" + mUrl;
        // Only the first true flag selects a branch; with isFromHouseKeeper and isFromBills both
        // true, the custom-service title is shown and the bills branch never runs.
        if (isFromHomeFragNew){
            //  精彩推荐点入
            mWebView.loadUrl(mUrl);
            Log.i("url:isFromHomeFragNew" + "=" + mUrl);
        }else if (isFromHomeFragNew2){
            //  不是精彩推荐点入
            mWebView.loadUrl(mUrl);
            mTvTitle.setText(getString(R.string.jingcai_recommend));
        }else if (isFromHouseKeeper){
            // 定制服务
            mWebView.loadUrl(mUrl);
            mTvTitle.setText(getString(R.string.dingzhifuwu));
        }else if (isFromExpressOrder){
            // 快递查询
            mWebView.loadUrl(mUrl);
            mTvTitle.setText("快递查询");
        }else if (isFromeNewAuthAddress){
            // 访客管理点入
            mWebView.loadUrl(mUrl);
        }else if (isFromOwnerAuthAddress){
            // 业主车辆放行点入
            mWebView.loadUrl(mUrl);
        }else if (isFromBills){
            // 物业缴费
            mWebView.loadUrl(mUrl);
            mTvTitle.setText("物业缴费");
        }else {
            mWebView.loadUrl(url);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning false lets this WebView load every clicked link itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Runs for each navigation, not just the first, so the overlay toggles once per
                // page.
                mRootLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                DebugLog.e("url == "+s);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hiding the content again at each page start keeps a half-loaded page out of view
                // until onPageFinished.
                mRootLayout.setVisibility(View.INVISIBLE);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                Log.d("title == " + s);
                // Replaces any title that init set once the page reports its own, so fixed titles
                // such as the bills title show only until then.
                mTvTitle.setText(s);
            }
        });
        // Exposes JsInterface's annotated methods to page scripts as window.Android, for example
        // Android.appClosePage().
        mWebView.addJavascriptInterface(new JsInterface(), "Android");
    }

    /**
     * When JavaScript calls these methods, the WebView runs them on a thread other than the UI
     * thread.
     */
    private class JsInterface{
       @JavascriptInterface
       public void appClosePage(){
            // finish only marks this activity to close, so the MainActivity start below still
            // runs.
            WebViewActivity.this.finish();
            Intent mIntent = new Intent();
            mIntent.setClass(WebViewActivity.this, MainActivity.class);
            startActivity(mIntent);
        }
        @JavascriptInterface
        public void appMyAuth(){
            //业主身份认证
            Intent intent = new Intent(getApplicationContext(),
                    AuthRoadAccessActivity.class);
            // Passes false under the myAuthRoadAddress key; AuthRoadAccessActivity defines what
            // that value means.
            intent.putExtra("myAuthRoadAddress", false);
            startActivity(intent);
        }
    }

    @Override
    public void onLeftClicked(View v) {
        // Back moves through the page history first, and the activity closes only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
