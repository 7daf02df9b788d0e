/*
 * Supplies a ListView as the refreshable view, defines the top and bottom edge tests that the grid
 * and the generic wrapper share, and starts a load when a scroll stops at the bottom with scroll
 * load enabled.
 */
package com.talvifen.ui.customviews.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** Pull-to-refresh around a ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	public PullToRefreshListView(Context context) { super(context); }
	public PullToRefreshListView(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// The list is built from the wrapper's own attributes, so clearing its id keeps it from
		// sharing the wrapper's id.
		lv.setId(NO_ID);
		lv.setOnScrollListener(this);
		return lv;
	}

	/**
	 * At top when empty, or when the first item is shown with its top not above the top padding.
	 * Example: position 0 with child top 0 and padding 8 is not yet at top.
	 */
	static boolean atTop(AbsListView v) {
		return v.getCount() == 0 || v.getFirstVisiblePosition() == 0 && (v.getChildCount() == 0 || v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	/**
	 * At bottom when empty, or when the last item is visible and its bottom fits within the view's
	 * height. An empty list counts as at both edges, so pulls still work on it.
	 */
	static boolean atBottom(AbsListView v) {
		int n = v.getChildCount();
		return v.getCount() == 0 || v.getLastVisiblePosition() >= v.getCount() - 1 && (n == 0 || v.getChildAt(n - 1).getBottom() <= v.getHeight());
	}

	@Override protected boolean isReadyForPullDown() { return atTop(mRefreshableView); }
	@Override protected boolean isReadyForPullUp() { return atBottom(mRefreshableView); }

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Requiring items keeps an empty list, which atBottom always accepts, from loading on
		// every scroll.
		if (isScrollLoadEnabled() && state != SCROLL_STATE_TOUCH_SCROLL && view.getCount() > 0 && atBottom(view)) startLoading();
	}

	@Override public void onScroll(AbsListView view, int first, int visible, int total) {}
}
