/*
 * Shows a price introduction screen: onCreate reads the "priceDesc" string extra from the
 * launching intent, then init sets the title and description and reveals the left layout, whose
 * click closes the activity.
 */
package com.talvifen.owner.ui.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

public class PriceIntroductionActivity extends BaseActivity{

	private TextView mTvTitle,mTvDescription; 
	private String mPriceDesc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		// Read before init, which displays it; a missing extra gives null and an empty
		// description.
		mPriceDesc = getIntent().getStringExtra("priceDesc");
		init();
	}

	private void init() {
		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.price_introduction));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		
		mTvDescription = (TextView) findViewById(R.id.desc);
		mTvDescription.setText(mPriceDesc);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	public void onLeftClicked(View view) {
		finish();
	}

}
