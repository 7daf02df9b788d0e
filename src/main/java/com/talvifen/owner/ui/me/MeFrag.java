/*
 * Shows the "mine" page: a header that reflects whether a user account is stored in preferences,
 * plus rows leading to orders, address, feedback and about screens. Each onResume registers a
 * receiver and calls refreshData, which reads the account preference and, when one is present, the
 * first row of the provider's user table to fill in name, phone and avatar. The same refresh runs
 * when the receiver gets a user-info-loaded or login-conflict broadcast, and when a started screen
 * returns RESULT_OK or -100. Clicking the header opens login or personal data, depending on the
 * account cached by the last refresh.
 */
package com.talvifen.owner.ui.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.User;
import com.talvifen.owner.ui.BaseFrag;
import com.talvifen.owner.ui.LoginActivity;
import com.talvifen.owner.ui.RoadAccessActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

/**
 * 我的
 *
 */
public class MeFrag extends BaseFrag implements View.OnClickListener{
	private TextView mTvTitle;// 标题
	/**
	 * Inflated once and then reused while this fragment instance lives, so a recreated view keeps
	 * its earlier widgets and state.
	 */
	private View rootView;
	private LinearLayout mUserInfoLayout,mOrderLayout,mFeedbackLayout,mAboutLayout,mAddressLayout;
	/**
	 * A new instance is created by every init call; onResume registers whichever instance is
	 * current and onStop unregisters it.
	 */
	private MeReceiver mMeReceiver;
	private IntentFilter mFilter;
	
	//登录信息
	private TextView mTvUserName, mTvPhone,mTvOrder,mTvAddress;
	private ImageView mTvUserImage;
	/**
	 * Holds the account read by the most recent refreshData; onClick uses it to choose between
	 * login and personal data, so it is only as current as the last refresh.
	 */
	private String mUserAccount;
	private User mUser;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout gets no parent layout params; later calls
		// reuse the cached view instead of inflating it again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.me_fragment, null);
		}
		// Runs on every call, rebinding listeners and building a new receiver and filter even when
		// rootView was reused.
		init(rootView);
		// A reused rootView can still be attached to the container from the earlier view creation,
		// and Android does not let a view have two parents, so it is detached before being
		// returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)  {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private void init(View view) {
		mMeReceiver = new MeReceiver();
		mFilter = new IntentFilter();
		// The receiver's onReceive checks for these same two actions again.
		mFilter.addAction("load_user_info_done");
		mFilter.addAction("login_is_conflict");
		
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.mine));

		
		mUserInfoLayout = (LinearLayout) view.findViewById(R.id.user_layout);
		mUserInfoLayout.setOnClickListener(this);
		
		mOrderLayout = (LinearLayout) view.findViewById(R.id.my_order_layout);
		mOrderLayout.setOnClickListener(this);
		
		mAddressLayout =(LinearLayout) view.findViewById(R.id.address_layout);
		mAddressLayout.setOnClickListener(this);
		
		
		mTvUserName = (TextView) view.findViewById(R.id.username);
		mTvOrder = (TextView) view.findViewById(R.id.my_order_label_tv);
		mTvAddress = (TextView) view.findViewById(R.id.address_tv);
		mTvUserImage = (ImageView) view.findViewById(R.id.user_image_iv);
		mTvPhone = (TextView) view.findViewById(R.id.telephone);
		
		mFeedbackLayout = (LinearLayout) view.findViewById(R.id.feedback_layout);
		mFeedbackLayout.setOnClickListener(this);
		
		mAboutLayout =  (LinearLayout) view.findViewById(R.id.about_layout);
		mAboutLayout.setOnClickListener(this);
		
	}
	
	private void refreshData() {
		// The empty default means a missing preference is handled as logged out.
		mUserAccount = PublicFunction.getPrefString("userAccount", "");
		// Logged-out branch: shows the placeholder name and icon, hides the phone, and hides the
		// order, feedback and address rows.
		if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
			mTvUserName.setText(getString(R.string.login_register));
			mTvUserImage.setImageResource(R.drawable.me_icon);
			mTvUserName.setTextColor(getResources().getColor(R.color.darker_gray));
			mTvPhone.setTextColor(getResources().getColor(R.color.darker_gray));
			mTvPhone.setVisibility(View.GONE);
			//未登录时不可查看，故使不可见
			mOrderLayout.setVisibility(View.GONE);
			mFeedbackLayout.setVisibility(View.GONE);
			mAddressLayout.setVisibility(View.GONE);
		} else {
			// Logged-in branch reads the user table through the content provider and uses only the
			// first row. If the query returns null, the screen keeps whatever it showed before.
			Cursor mCursor = getActivity().getContentResolver().query(OProvider.USER_URI, null, null, null, null);
			if(mCursor != null){
				// A fresh User is built on each refresh; when the cursor has no rows it stays
				// unfilled, and the views below show its unset fields.
				mUser = new User();
				if(mCursor.moveToFirst()){
					mUser.setUserAccount(mCursor.getString(mCursor.getColumnIndex("user_account")));
					mUser.setIconImage(mCursor.getString(mCursor.getColumnIndex("head_iamge_local_path")));
					mUser.setConPhone((mCursor.getString(mCursor.getColumnIndex("conPhone"))));
					mUser.setUserName((mCursor.getString(mCursor.getColumnIndex("real_name"))));
				}
				mCursor.close();
				// Shows the real name when there is one and otherwise falls back to the account,
				// e.g. an empty real_name with account "abc" shows "abc".
				mTvUserName.setText(PublicFunction.isStringNullOrEmpty(mUser.getUserName()) ? mUser.getUserAccount() : mUser.getUserName());
				mTvPhone.setVisibility(View.VISIBLE);
				mTvPhone.setText(mUser.getConPhone());
				mTvUserName.setTextColor(getResources().getColor(R.color.white));
				mTvPhone.setTextColor(getResources().getColor(R.color.white));
				Bitmap bm = null;
				if (!PublicFunction.isStringNullOrEmpty(mUser.getIconImage())) {
					// decodeFile returns null when the file is missing or cannot be decoded, and
					// that case falls through to the default icon below.
					bm = BitmapFactory.decodeFile(mUser.getIconImage());
				}
				if (bm == null) {
					mTvUserImage.setImageResource(R.drawable.me_icon);
				} else {
					mTvUserImage.setImageBitmap(bm);
				}
				mOrderLayout.setVisibility(View.VISIBLE);
				mFeedbackLayout.setVisibility(View.VISIBLE);
				mAddressLayout.setVisibility(View.VISIBLE);
				
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration pairs with the unregister in onStop; refreshData then re-reads the stored
		// state so that changes made while the fragment was away show up.
		getActivity().registerReceiver(mMeReceiver, mFilter);
		refreshData();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mMeReceiver);
	}
	
	/** 广播接收者，用户信息加载完成或登录冲突时刷新界面 */
	private class MeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions lead to the same full re-read of preferences and provider data.
			if ("load_user_info_done".equals(action) || "login_is_conflict".equals(action)) {
				refreshData();
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == mUserInfoLayout) {
			if (PublicFunction.isStringNullOrEmpty(mUserAccount)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Uses request code 0 for login and 1 for personal data; onActivityResult does not
				// tell them apart.
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
				startActivityForResult(intent, 1);
			}
		}else if (v==mOrderLayout) {
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			startActivity(intent);
		}else if(v==mAddressLayout){
			Intent intent = new Intent(getActivity(), RoadAccessActivity.class);
			startActivity(intent);
		}
		else if(v==mFeedbackLayout){
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
		}
		else if(v==mAboutLayout){
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK or result code -100 triggers a full refresh, whatever
		// its request code.
		if (resultCode == -100 || resultCode == Activity.RESULT_OK) {
			refreshData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
