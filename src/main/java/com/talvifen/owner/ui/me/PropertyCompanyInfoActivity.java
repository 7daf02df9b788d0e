/*
 * Shows, in a WebView, the property company's detail page for the project id saved under the
 * preference key "default_project_id", with DOM storage on and link navigation kept inside the
 * view; the left header layout closes the screen.
 */
package com.talvifen.owner.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

public class PropertyCompanyInfoActivity extends BaseActivity {

    private LinearLayout leftLayout;
    private WebView lpWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_property_company_info);
        initView();
        initData();
    }

    private void initView() {
        lpWebView = (WebView) findViewById(R.id.loupan_wv);
        // Lets the loaded page use the web storage APIs, which are off by default in a WebView.
        lpWebView.getSettings().setDomStorageEnabled(true);
        lpWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps followed links in this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initData() {
        // With no saved project the default is empty, so recordId is sent with an empty value.
        String mRecordId = PublicFunction.getPrefString("default_project_id", "");
        String url = "http://owner-service.example/qpi/page/ebei/ownerWeixin/feicuilvzhou/goods_TbgProjectSetting_showDetailsClientPage.do?recordId=" + mRecordId;
        Log.i("load travel easy url:" + url);
        loadUrl(url);
    }

    private void loadUrl(String url) {
        lpWebView.loadUrl(url);
    }
}
