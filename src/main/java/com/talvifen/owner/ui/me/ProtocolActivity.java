/*
 * Reuses the feedback screen's layout and web view to show the agreement page; only the title
 * differs.
 */
package com.talvifen.owner.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

/** The user agreement (About screen), a web page. */
public class ProtocolActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.protocol_title);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		((WebView) findViewById(R.id.feedback_wv)).loadUrl("http://owner.example/qpi/page/portal/ownerWeixin/protocol.html");
	}
}
