/*
 * Shows the web page linked from an advertisement in a QProgressWebView under a header whose back
 * button closes the screen. The Advers object comes from the launching intent under the key
 * "adver". initView binds the web view before initData loads the link into it. The back key steps
 * through the web history before leaving the screen, and onDestroy releases the web view.
 */
package com.sytenix.jade.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cellcom.com.cn.sytenix.utils.SystemBarHelper;
import cellcom.com.cn.sytenix.widget.Header;

import com.sytenix.jade.FragmentActivityBase;
import com.sytenix.jade.bean.Advers;
import com.sytenix.jade.widget.QProgressWebView;
import com.velmetec.xjwyowner.R;

public class AdverDetailsH5Activity extends FragmentActivityBase {
	Header header;
	QProgressWebView mQProgressWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_adverdetailsh5_new);
		SystemBarHelper.setCustomStatusBar(R.drawable.shape_adver_btn_orange_nomal_bg);
		SystemBarHelper.tintStatusBar(getWindow(), Color.BLACK);
		initView();
		initData();
	}
	
	private void initData() {
		if (getIntent() != null) {
			Advers adver = (Advers) getIntent().getSerializableExtra("adver");
			String linkUrl = adver.getLinkurl();
			// A null or empty link loads nothing, so the page stays blank.
			if (!TextUtils.isEmpty(linkUrl)) {
				mQProgressWebView.loadUrl2(linkUrl);
			}
		}
	}
	
	private void initView() {
		header = (Header) findViewById(R.id.header);
		header.setTitle("详情");
		header.setLeftImageVewRes(R.drawable.main_nav_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mQProgressWebView = (QProgressWebView) findViewById(R.id.qprogresswebview);
	}
	
	@Override
	protected void onDestroy() {
		// History and child views are cleared before destroy, and super.onDestroy runs last.
		mQProgressWebView.clearHistory();
		mQProgressWebView.removeAllViews();
		mQProgressWebView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key navigates the web history first
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mQProgressWebView.canGoBack())) {
			mQProgressWebView.goBack();
			// Returning true consumes the key, so the activity stays open.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
