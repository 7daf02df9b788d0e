/*
 * Adds a header line before and a footer line after the children inflated from XML, and treats the
 * child at index 1 as the scrolling content. Edge checks depend on its type: lists use the shared
 * list tests, a ScrollView compares its scroll offset with its child's height, and any other view
 * is at top when not scrolled and always at bottom. The gesture flow matches the generic pull
 * base, but a direction is live only when its listener is set, and up pulls also need loading more
 * enabled.
 */
package com.talvifen.ui.customviews.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talvifen.ui.customviews.refresh.ILoadingLayout.State;

/**
 * Wraps one scrolling child (a ScrollView or a list) between a header and a footer line. Dragging down while the child
 * is at its top, past the header's size, calls the header listener; dragging up at its bottom (when loading more is
 * enabled) calls the footer listener. The owner ends each with on*RefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * The footer is built with the header but added only after inflation, so it lands after the
	 * XML children.
	 */
	private LoadingLayout mHeader, mFooter;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private boolean mLoadMore = true;
	private float mDownY;
	private int mPulling;

	public PullToRefreshView(Context context) { this(context, null); }

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		// Index 0 keeps the header before every child added later, including those from XML.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once the XML children are in place, so the footer ends up last; onFinishInflate is
		// called only for inflated views.
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) { mHeaderListener = l; }
	public void setOnFooterRefreshListener(OnFooterRefreshListener l) { mFooterListener = l; }
	public void setEnablePullLoadMoreDataStatus(boolean enable) { mLoadMore = enable; }

	public void onHeaderRefreshComplete() { mHeader.setState(State.RESET); }
	public void onFooterRefreshComplete() { mFooter.setState(State.RESET); }

	/** size: how many items the list now holds; none means there is nothing more to show. */
	public void onFooterRefreshComplete(int size) {
		// A positive size hides the footer again; zero or less keeps it visible with the
		// no-more-data text until a later pull or completion changes its state.
		mFooter.setState(size > 0 ? State.RESET : State.NO_MORE_DATA);
	}

	/**
	 * Child 0 is the header, so the content is child 1; with no content child both edge tests
	 * return true.
	 */
	private View content() { return getChildCount() > 1 ? getChildAt(1) : null; }

	private boolean atTop() {
		View c = content();
		if (c instanceof AbsListView) return PullToRefreshListView.atTop((AbsListView) c);
		return c == null || c.getScrollY() <= 0;
	}

	private boolean atBottom() {
		View c = content();
		if (c instanceof AbsListView) return PullToRefreshListView.atBottom((AbsListView) c);
		// Example: content 1500 px tall in a 600 px view counts as at bottom once scrolled 900 px
		// or more.
		if (c instanceof ScrollView && ((ScrollView) c).getChildCount() > 0)
			return ((ScrollView) c).getChildAt(0).getHeight() <= c.getScrollY() + c.getHeight();
		return true;
	}

	private boolean refreshing() { return mHeader.getState() == State.REFRESHING || mFooter.getState() == State.REFRESHING; }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { mDownY = ev.getY(); mPulling = 0; return false; }
		if (ev.getAction() != MotionEvent.ACTION_MOVE || refreshing()) return false;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return false;
		// A direction counts only when its listener is set, which also keeps the calls made on
		// release from reaching a null listener.
		if (dy > 0 && mHeaderListener != null && atTop()) mPulling = 1;
		else if (dy < 0 && mLoadMore && mFooterListener != null && atBottom()) mPulling = -1;
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Unlike the base, the down event is always claimed, so the rest of the gesture still
		// arrives here when the content ignores it.
		if (mPulling == 0) return ev.getAction() == MotionEvent.ACTION_DOWN;
		LoadingLayout l = mPulling > 0 ? mHeader : mFooter;
		float scale = Math.abs(ev.getY() - mDownY) / l.getContentSize();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) l.onPull(scale);
		else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Only a release past the threshold refreshes; a cancel or a short pull resets the
			// line.
			boolean go = scale >= 1 && ev.getAction() == MotionEvent.ACTION_UP;
			l.setState(go ? State.REFRESHING : State.RESET);
			if (go) {
				if (mPulling > 0) mHeaderListener.onHeaderRefresh(this); else mFooterListener.onFooterRefresh(this);
			}
			mPulling = 0;
		}
		return true;
	}
}
