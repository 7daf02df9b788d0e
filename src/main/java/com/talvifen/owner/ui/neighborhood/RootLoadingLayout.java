/*
 * Stacks a spinner above a tip text, centred, and lets the owner switch each on or off and set the
 * text. The tip starts hidden; a tap on it is forwarded to the registered listener.
 */
package com.talvifen.owner.ui.neighborhood;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A page's loading state: a spinner, and a tip text that the user taps to load again. */
public class RootLoadingLayout extends LinearLayout {

	/**
	 * Callback for a tap on the tip text.
	 */
	public interface OnTipsClickListener {
		void onTipsClickListener();
	}

	private final ProgressBar mPb;
	private final TextView mTips;

	public RootLoadingLayout(Context context) {
		this(context, null);
	}

	public RootLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mPb = new ProgressBar(context);
		mTips = new TextView(context);
		// Only the spinner shows at first; the owner reveals the tip with setTipsVisible.
		mTips.setVisibility(GONE);
		addView(mPb);
		addView(mTips);
	}

	/**
	 * Each call replaces the earlier handler; the listener must not be null, since a tap calls it
	 * directly.
	 */
	public void setOnTipsClickListener(final OnTipsClickListener listener) {
		mTips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTipsClickListener();
			}
		});
	}

	/**
	 * Sets the whole layout's visibility, taking View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setVisible(int visibility) {
		setVisibility(visibility);
	}

	public void setPbVisible(int visibility) {
		mPb.setVisibility(visibility);
	}

	public void setTipsVisible(int visibility) {
		mTips.setVisibility(visibility);
	}

	public void setTipsText(String text) {
		mTips.setText(text);
	}
}
