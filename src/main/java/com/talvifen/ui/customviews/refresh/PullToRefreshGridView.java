/*
 * Supplies a GridView as the refreshable view and reuses the list view's edge tests for readiness,
 * with the same scroll-load trigger.
 */
package com.talvifen.ui.customviews.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/** Pull-to-refresh around a GridView. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> implements AbsListView.OnScrollListener {
	public PullToRefreshGridView(Context context) { super(context); }
	public PullToRefreshGridView(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView lv = new GridView(context, attrs);
		// The grid is built from the wrapper's own attributes, so clearing its id keeps it from
		// sharing the wrapper's id.
		lv.setId(NO_ID);
		lv.setOnScrollListener(this);
		return lv;
	}

	@Override protected boolean isReadyForPullDown() { return PullToRefreshListView.atTop(mRefreshableView); }
	@Override protected boolean isReadyForPullUp() { return PullToRefreshListView.atBottom(mRefreshableView); }

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Loading starts when scrolling settles or flings, not during a finger drag, and only with
		// items present at the bottom; startLoading ignores repeats while a load runs.
		if (isScrollLoadEnabled() && state != SCROLL_STATE_TOUCH_SCROLL && view.getCount() > 0 && PullToRefreshListView.atBottom(view)) startLoading();
	}

	@Override public void onScroll(AbsListView view, int first, int visible, int total) {}
}
