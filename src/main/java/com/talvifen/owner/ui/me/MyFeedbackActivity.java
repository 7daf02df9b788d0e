/*
 * Shows the feedback list page in a WebView under the shared title bar, with the back area made
 * visible. The page is chosen by the stored user id, added as a query parameter.
 */
package com.talvifen.owner.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

/** "My feedback": the web page of the user's suggestions and their answers (same screen as AuthRoadAccessActivityH5). */
public class MyFeedbackActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.my_feedback_title);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		WebView wv = (WebView) findViewById(R.id.feedback_wv);
		// JavaScript and DOM storage are switched on so the page can run its own scripts and keep
		// local data.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		// Setting a plain WebViewClient keeps link navigation inside this view instead of handing
		// it to an outside browser.
		wv.setWebViewClient(new WebViewClient());
		// With no stored user id, the page still loads, with an empty userId parameter.
		wv.loadUrl("http://owner.example/qpi/page/portal/ownerWeixin/center/feedback/list.html?userId="
				+ PublicFunction.getPrefString("userId", ""));
	}
}
