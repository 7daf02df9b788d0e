/*
 * Gives the app's fragments a loading dialog that is built on first use, and a toast that is
 * passed on to the hosting BaseActivity. The context comes from the two-argument constructor or,
 * failing that, from the attached activity in onCreate. Dialog and toast calls do nothing while
 * the fragment has no activity.
 */
package com.talvifen.owner.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talvifen.dialog.FlippingLoadingDialog;

/** Base of the app's fragments: the loading dialog and the custom toast, as in BaseActivity. */
public class BaseFrag extends Fragment {

	protected Context mContext;
	protected Activity mActivity;
	private FlippingLoadingDialog mLoadingDialog;

	public BaseFrag() {
	}

	public BaseFrag(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument constructor leaves mContext null, so it falls back to the activity the
		// fragment is attached to.
		if (mContext == null) {
			mContext = getActivity();
		}
	}

	/**
	 * Built once, with the current activity and an empty text, and then reused, so a text set
	 * earlier stays until it is replaced.
	 */
	private FlippingLoadingDialog dialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(getActivity(), "");
		}
		return mLoadingDialog;
	}

	protected void showLoadingDialog(String text) {
		if (getActivity() == null) {
			return;
		}
		// A null text keeps whatever the dialog already shows.
		if (text != null) {
			dialog().setText(text);
		}
		dialog().show();
	}

	protected void showLoadingDialog(int resid) {
		if (getActivity() != null) {
			showLoadingDialog(getString(resid));
		}
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected boolean isLoadingDialogShow() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
	}

	public void showCustomToast(String text) {
		// Only a BaseActivity host shows the toast; any other host, or none, gets nothing.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showCustomToast(text);
		}
	}

	public void showCustomToast(int resid) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showCustomToast(resid);
		}
	}
}
