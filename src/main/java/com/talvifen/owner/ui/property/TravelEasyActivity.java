/*
 * Shows the project's travel page in an embedded WebView under a title bar with a back button. On
 * create, the view is set up with JavaScript and DOM storage enabled and with a client that keeps
 * link navigation inside the WebView. The page is then loaded with the stored default project id
 * as a query parameter.
 */
package com.talvifen.owner.ui.property;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

public class TravelEasyActivity extends BaseActivity {

	private LinearLayout leftLayout;
	private WebView teWeView;
	private TextView tvTitle;
	private Activity mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_easy);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		teWeView = (WebView) findViewById(R.id.wv_travel_esay);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.travel_easy_1));
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		teWeView.getSettings().setDomStorageEnabled(true);
		teWeView.getSettings().setJavaScriptEnabled(true);
		// Loading the URL in the same view and returning true keeps links from opening in an
		// external browser.
		teWeView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("页面加载完成 onPageFinished");
			}
		});
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The left bar closes this screen directly through its own click listener.
				mContext.finish();
			}
		});
	}

	private void initData() {
		// With no saved project, the id falls back to an empty string and the page is still
		// requested.
		String projectId = PublicFunction.getPrefString("default_project_id", "");
		String url = "http://property.example/qpi/page/ebei/ownerWeixin/housekeeper/travel.html?projectId=" + projectId;
		Log.i("load travel easy url:" + url);
		loadUrl(url);
	}

	private void loadUrl(String url) {
		teWeView.loadUrl(url);
	}
}
