/*
 * Lays out a header line, the subclass's view and a footer line vertically, with the middle view
 * taking the spare height. Touch handling runs in two steps: onInterceptTouchEvent records the
 * down point and, once a move passes the touch slop toward an edge the subclass reports as reached
 * with that mode enabled, sets mPulling and takes the gesture; onTouchEvent then feeds the drag to
 * the matching line and, on release past its threshold, sets it REFRESHING and calls the listener.
 * While either line is REFRESHING, no new pull starts until the owner calls the matching complete
 * method.
 */
package com.talvifen.ui.customviews.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.talvifen.ui.customviews.refresh.ILoadingLayout.State;

/**
 * A header line, a refreshable view T and a footer line. Dragging down while T is at its top, past the header's size,
 * calls onPullDownToRefresh; dragging up at its bottom (pull load) calls onPullUpToRefresh; with scroll load, reaching
 * the bottom calls onPullUpToRefresh by itself. The owner ends each with onPull*RefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Each line keeps its own state; isRefreshing reads both, so one running refresh blocks pulls
	 * in either direction.
	 */
	private final LoadingLayout mHeader, mFooter;
	protected final T mRefreshableView;
	private OnRefreshListener<T> mListener;
	/**
	 * Pull-down refresh is on by default; pull-up load and scroll load start off.
	 */
	private boolean mPullRefreshEnabled = true, mPullLoadEnabled, mScrollLoadEnabled;
	private float mDownY;
	private int mPulling; // 1 down, -1 up, 0 none

	public PullToRefreshBase(Context context) { this(context, null); }

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		// Called during this super constructor, before the subclass's own field initializers run,
		// so createRefreshableView cannot rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True only when the view is scrolled to its very top, the one point where a downward drag
	 * counts as a pull.
	 */
	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() { return mRefreshableView; }

	public void setOnRefreshListener(OnRefreshListener<T> listener) { mListener = listener; }

	public void setPullRefreshEnabled(boolean enabled) { mPullRefreshEnabled = enabled; }

	public void setPullLoadEnabled(boolean enabled) { mPullLoadEnabled = enabled; }

	public void setScrollLoadEnabled(boolean enabled) { mScrollLoadEnabled = enabled; }

	protected boolean isScrollLoadEnabled() { return mScrollLoadEnabled; }

	private boolean isRefreshing() { return mHeader.getState() == State.REFRESHING || mFooter.getState() == State.REFRESHING; }

	public void onPullDownRefreshComplete() { mHeader.setState(State.RESET); }

	public void onPullUpRefreshComplete() { mFooter.setState(State.RESET); }

	/**
	 * Used by subclasses for scroll load; it returns early while a refresh runs, so repeated
	 * bottom callbacks send one request until onPullUpRefreshComplete resets the footer.
	 */
	protected void startLoading() {
		if (isRefreshing()) return;
		mFooter.setState(State.REFRESHING);
		if (mListener != null) mListener.onPullUpToRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false on down leaves the gesture with the child; the down Y is the origin for
		// every later distance.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { mDownY = ev.getY(); mPulling = 0; return false; }
		if (ev.getAction() != MotionEvent.ACTION_MOVE || isRefreshing()) return false;
		float dy = ev.getY() - mDownY;
		// Moves shorter than the system touch slop stay with the child, so taps and tiny scrolls
		// are not taken as pulls.
		if (Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return false;
		if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) mPulling = 1;
		else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) mPulling = -1;
		// Once true, the rest of this gesture comes to onTouchEvent instead of the child.
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pull under way, claiming the down event when some pull mode is on keeps the rest
		// of the gesture coming here when the child does not handle it.
		if (mPulling == 0) return ev.getAction() == MotionEvent.ACTION_DOWN && (mPullRefreshEnabled || mPullLoadEnabled);
		LoadingLayout l = mPulling > 0 ? mHeader : mFooter;
		// Distance is measured from the down point, not the last move. Example: with a 180 px
		// threshold, a 90 px drag gives 0.5 (pull wording) and 200 px about 1.11 (release
		// wording).
		float scale = Math.abs(ev.getY() - mDownY) / l.getContentSize();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) l.onPull(scale);
		else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// CANCEL always resets, even past the threshold, so an interrupted gesture never
			// starts a refresh.
			boolean go = scale >= 1 && ev.getAction() == MotionEvent.ACTION_UP;
			l.setState(go ? State.REFRESHING : State.RESET);
			if (go && mListener != null) {
				if (mPulling > 0) mListener.onPullDownToRefresh(this); else mListener.onPullUpToRefresh(this);
			}
			mPulling = 0;
		}
		return true;
	}
}
