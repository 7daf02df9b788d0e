package com.talvifen.owner.ui.me;

import android.os.Bundle;

import com.talvifen.owner.ui.WebViewActivity;
import com.talvifen.util.PublicFunction;

/** The express-order query of the me tab: the back-end's H5 page in the web screen's express mode (titled 快递查询). */
public class ExpressOrderActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("isFromExpressOrder", true).putExtra("extra_prefix",
				"http://service.example/qpi/page/express/query.html?userId=" + PublicFunction.getPrefString("userId", ""));
		super.onCreate(savedInstanceState);
	}
}
