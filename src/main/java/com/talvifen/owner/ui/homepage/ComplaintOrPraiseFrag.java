/*
 * Praise-or-complaint form fragment built on MatterBaseFrag, filling in that class's shared fields
 * such as context, inflater, ivAddPic, mRemarks, serviceType and the photo lists. onCreateView
 * inflates the layout once and keeps it in rootView; setView then binds views and listeners, and
 * dataInit prepares the photo lists and a default photo size. The two type buttons swap selected
 * and unselected backgrounds and rewrite the remarks prefix, while the photo, address and submit
 * clicks go to listener objects created in setView.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

/**
 * Lint's check against fragments with a non-default constructor is suppressed; when the system
 * recreates the fragment it uses the empty constructor, which is why onCreate falls back to
 * getActivity().
 */
@SuppressLint("ValidFragment")
public class ComplaintOrPraiseFrag extends MatterBaseFrag {

	private View rootView;
	private TextView tvtypeofservicepraise;
	private TextView tvtypeofservicecomplain;

	public ComplaintOrPraiseFrag() {
	}

	ComplaintOrPraiseFrag(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is null only after creation through the empty constructor.
		if (context == null) {
			context = getActivity();
		}
	}

	/**
	 * Runs once, after setView on first inflation; 54 is only a starting size, which the layout
	 * listener replaces with ivAddPic's measured size at the first layout pass.
	 */
	private void dataInit() {
		inflater = LayoutInflater.from(context);
		mWidth = 54;
		mHeight = 54;
		mPhotos = new ArrayList<>();
		mPhotosTemp = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeping rootView preserves typed text and selection across view recreation; detaching it
		// from its old parent is required because a View with a parent cannot be added again.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.complaint_or_praise_sub, null);
			setView(rootView);
			dataInit();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void setView(View view) {
		tvtypeofservicepraise = (TextView) view
				.findViewById(R.id.tvtypeofservicepraise);//表扬
		tvtypeofservicecomplain = (TextView) view
				.findViewById(R.id.tvtypeofservicecomplain);//投诉
		ivAddPic = (ImageView) view.findViewById(R.id.addphoto);
		ViewTreeObserver vto = ivAddPic.getViewTreeObserver();
		// The listener is never removed, so mWidth and mHeight are refreshed on every layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mWidth = ivAddPic.getWidth();
				mHeight = ivAddPic.getHeight();
			}
		});
		llpostaddress = (LinearLayout) view.findViewById(R.id.llpostaddress);
		mPhotoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);
		mRemarks = (EditText) view.findViewById(R.id.remarks);
		tvpostaddress = (TextView) view.findViewById(R.id.tvpostaddress);
		commitButton = (Button) view
				.findViewById(R.id.complaint_or_praise_sub_submit);

		// Praise starts selected, matching the prefix set into mRemarks a few lines below.
		tvtypeofservicepraise.setBackgroundResource(R.drawable.ivselected);
		tvtypeofservicecomplain.setBackgroundResource(R.drawable.ivunselected);

		tvtypeofservicepraise
				.setOnClickListener(new tvtypeofservicepraiseOnclicklisten());
		tvtypeofservicecomplain
				.setOnClickListener(new tvtypeofservicecomplainOnclicklisten());
		ivAddPic.setOnClickListener(new ivAddPicOnClickListener(context));
		mRemarks.setText("[表扬]"); 
		llpostaddress
				.setOnClickListener(new llpostaddressOnClickListener(context));
		commitButton.setOnClickListener(new commitButtonOnClickListen());

		
		setPointNinePadding2Zero();
	}

	/**
	 * Called after each background change, because setting a background drawable that has padding,
	 * such as a nine-patch, replaces the view's padding.
	 */
	private void setPointNinePadding2Zero() {
		tvtypeofservicepraise.setPadding(0, 0, 0, 0);
		tvtypeofservicecomplain.setPadding(0, 0, 0, 0);

	}

	class tvtypeofservicepraiseOnclicklisten implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Replaces the whole remarks text with the prefix, so anything typed before is lost.
			mRemarks.setText("[表扬]"); 
			serviceType = "1";
			tvtypeofservicepraise
					.setBackgroundResource(R.drawable.ivselected);
			tvtypeofservicecomplain
					.setBackgroundResource(R.drawable.ivunselected);
			setPointNinePadding2Zero();
		}
	}

	class tvtypeofservicecomplainOnclicklisten implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mRemarks.setText("[投诉]");
			serviceType = "1";
			tvtypeofservicecomplain
					.setBackgroundResource(R.drawable.ivselected);
			tvtypeofservicepraise
					.setBackgroundResource(R.drawable.ivunselected);
			setPointNinePadding2Zero();
		}
	}

	/**
	 * Only passes the result up to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
