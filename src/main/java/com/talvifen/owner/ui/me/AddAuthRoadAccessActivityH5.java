/*
 * Shows an address-authentication web page inside a WebView with JavaScript and DOM storage
 * enabled. The back area closes the screen. The page URL is built from the userId extra of the
 * launching intent.
 */
package com.talvifen.owner.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

public class AddAuthRoadAccessActivityH5 extends BaseActivity {
    private WebView wv;
    private TextView tvTitle;
    private LinearLayout leftLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        initView();
        initData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的认证");
        leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        wv = (WebView) findViewById(R.id.feedback_wv);
        wv.getSettings().setDomStorageEnabled(true);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true stops the system from
                // handing the link to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void initData() {
        Bundle data = new Bundle();
        // The launching intent must carry extras, because getString is called on them with no null
        // check.
        Bundle intent_bundle = getIntent().getExtras();
        String userId = intent_bundle.getString("userId");
        String projectId = intent_bundle.getString("projectType");
        String url = "http://app.example/qpi/page/owner/center/auth/addAddress.html";
        // userId is appended as is, without URL encoding, so a missing userId appears as the text
        // "null". projectType and source are written into the URL as fixed values.
        url += "?userId=" + userId + "&projectType=1&source=3";
        loadUrl(url);
    }

    private void loadUrl(String url) {
        wv.loadUrl(url);
    }
}
