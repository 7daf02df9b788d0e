/*
 * Implements the loading-line contract as one centred TextView whose text and visibility follow a
 * State; the header flag picks the pull-down or pull-up wording. The owning pull view drives it
 * through onPull while dragging and setState when a refresh starts or ends.
 */
package com.talvifen.ui.customviews.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The header or footer line of a pull-to-refresh view: one text that follows the pull state. */
class LoadingLayout extends TextView implements ILoadingLayout {
	private final boolean mHeader;
	private State mState = State.NONE;

	LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		setGravity(Gravity.CENTER);
		// 12dp in pixels: at density 2.0 that is 24 px on every side.
		int p = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(p, p, p, p);
		// Starting in RESET hides the line until a pull begins.
		setState(State.RESET);
	}

	@Override public State getState() { return mState; }

	@Override
	public void setState(State state) {
		mState = state;
		switch (state) {
		case PULL_TO_REFRESH: setText(mHeader ? "下拉刷新" : "上拉加载更多"); break;
		case RELEASE_TO_REFRESH: setText(mHeader ? "松开刷新" : "松开加载更多"); break;
		case REFRESHING: case LOADING: setText(mHeader ? "正在刷新…" : "正在加载…"); break;
		case NO_MORE_DATA: setText("没有更多数据了"); break;
		default: setText("");
		}
		// RESET and NONE hide the line entirely so it takes no space; every other state shows its
		// text.
		setVisibility(state == State.RESET || state == State.NONE ? GONE : VISIBLE);
	}

	/**
	 * scale is drag distance over getContentSize; at 1 or more the line switches to the release
	 * wording.
	 */
	@Override public void onPull(float scale) { setState(scale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH); }

	/**
	 * The pull threshold is 60dp in pixels, 180 px at density 3.0, whatever the view's measured
	 * height.
	 */
	@Override public int getContentSize() { return (int) (60 * getResources().getDisplayMetrics().density); }
}
