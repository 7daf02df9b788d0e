/*
 * Full-screen pager over a list of OFile photos from the launching intent, opened read-only or
 * with delete enabled. Read-only mode hides the navigation bar and shows an "n/total" page
 * counter; delete mode shows the bar with its delete action instead. Each delete removes the
 * current photo from imgsUrl, stores it in mDeletedUrl and rebuilds the pager. Leaving through
 * exit or the left button returns the deleted photos as RESULT_OK under "photos".
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.image.upload.ImageUploader;
import com.talvifen.model.OFile;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.adapter.ImageBrowserAdapter;
import com.talvifen.util.Log;
import com.talvifen.view.ImageShowViewPager;
import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class ImageBrowserActivity extends BaseActivity implements View.OnClickListener{
	private ImageShowViewPager image_pager;
	private ImageBrowserAdapter mAdapter;
	private View mNavigationBar;
	private ArrayList<OFile> imgsUrl;
	private TextView page_number;
	/**
	 * Photos removed in this session; sent back to the caller on exit.
	 */
	private ArrayList<OFile> mDeletedUrl;
	private ImageView download;
	private View mLine;
	private ImageUploader mUploader = ImageUploader.getInstance();
	private boolean mCanDelete = false;
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		
		mCanDelete = getIntent().getBooleanExtra("mCanDelete", false);
		// Index of the photo to show first; 0 when the extra is absent.
		mPosition = getIntent().getIntExtra("position", 0);
		imgsUrl = (ArrayList<OFile>) getIntent().getSerializableExtra("photos");
		initView();
		initViewPager();
	}
	
	private void initView() {
		mDeletedUrl = new ArrayList<OFile>();
		mNavigationBar = findViewById(R.id.navigation_bar);
		mLine = findViewById(R.id.line);
		
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.imageRight).setVisibility(View.GONE);
		TextView textRight = (TextView) findViewById(R.id.textRight);
		textRight.setVisibility(View.VISIBLE);
		textRight.setText(R.string.delete);

		image_pager = (ImageShowViewPager) findViewById(R.id.image_pager);
		image_pager.setOnClickListener(this);
		page_number = (TextView) findViewById(R.id.page_number);
		// The "photos" extra must be present, since its size is read here before any null check.
		page_number.setText("1/" + imgsUrl.size());
		
		download = (ImageView) findViewById(R.id.download);
		
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based: page index 2 of 5 shows "3/5".
				page_number.setText((position+1)+"/"+imgsUrl.size());
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		if(!mCanDelete){
			mNavigationBar.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
			page_number.setVisibility(View.VISIBLE);
			download.setVisibility(View.INVISIBLE);
		}else{
			mNavigationBar.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
			page_number.setVisibility(View.GONE);
			download.setVisibility(View.GONE);
		}
	}
	private void initViewPager(){
		// With no photos no adapter is set, so the pager stays empty.
		if (imgsUrl != null && imgsUrl.size() != 0) {
			mAdapter = new ImageBrowserAdapter(this, imgsUrl);
			image_pager.setAdapter(mAdapter);
			image_pager.setCurrentItem(mPosition);
		}
	}

	@Override
	public void onLeftClicked(View view) {
		// Returns the deleted list even in read-only mode, where it is always empty.
		Intent intent = new Intent();
		intent.putExtra("photos", mDeletedUrl);
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	public void onRightClicked(View view) {
        mPosition = image_pager.getCurrentItem();
        OFile ofile = imgsUrl.remove(mPosition);
        mDeletedUrl.add(ofile);
        
        // The adapter is rebuilt over the shortened list and the same index reselected: deleting
        // index 2 of 3 leaves 2 photos, and ViewPager clamps the selection to index 1.
        if(imgsUrl.size() > 0){
        	mAdapter = new ImageBrowserAdapter(this, imgsUrl);
			image_pager.setAdapter(mAdapter);
			image_pager.setCurrentItem(mPosition, false);
        }else{
        	// Deleting the last photo closes the screen and returns the deletions.
        	exit();
        }
        
	}
	
	@Override
	public void onClick(View v) {
		// A tap on the pager closes the browser the same way the back key does.
		if (v == image_pager) {
			onBackPressed();
			Log.i("onClick");
		}
	}
	
	private void exit(){
		Intent intent = new Intent();
		intent.putExtra("photos", mDeletedUrl);
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	@Override
	public void onBackPressed() {
		// Delete mode returns the deletions through exit; read-only mode just closes with the
		// zoom-out animation.
		if(mCanDelete){
			exit();
		}else{
			finish();
			overridePendingTransition(0, R.anim.zoom_exit);
		}
		
	}
}
