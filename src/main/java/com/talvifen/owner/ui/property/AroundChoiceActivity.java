/*
 * Hosts a titled screen with a visible back button and a ViewPager that holds one
 * AroundBusinessFragment page; the left button finishes the activity.
 */
package com.talvifen.owner.ui.property;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.neighborhood.AroundBusinessFragment;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

public class AroundChoiceActivity extends BaseActivity {
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_choice_layout);
		initView();
	}
	@Override
	public void onLeftClicked(View v) {
		finish();
	}
	private void initView(){
		mFragments = new ArrayList<Fragment>();
		Fragment mNearSelectionFragment = new AroundBusinessFragment();
		mFragments.add(mNearSelectionFragment);
		TextView titleText=(TextView)findViewById(R.id.tvTitle);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		mViewPager=(ViewPager)findViewById(R.id.viewpager_category);
		titleText.setText(R.string.surrounding_businesses);
		// Serves fragments from mFragments by position, so the page count follows that list's
		// size, which is one here.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()){
			
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
			
			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		
	}




}
