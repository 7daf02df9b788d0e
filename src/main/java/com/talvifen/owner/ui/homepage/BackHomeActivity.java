package com.talvifen.owner.ui.homepage;

import android.os.Bundle;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

/** Hosts BackHomeFrag (convenience services) full screen; started from the home page and the housekeeper tab. */
public class BackHomeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_without_tab_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, new BackHomeFrag()).commit();
		}
	}
}
