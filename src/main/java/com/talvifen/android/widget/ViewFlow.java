/*
 * Holds one child at a time. show() wraps a position into the adapter's range, asks the adapter
 * for a fresh view, and then tells the indicator. Data changes, setSelection, swipes and the timer
 * all go through show(), so mPos stays between 0 and count-1 whenever the adapter has items.
 */
package com.talvifen.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one adapter view at a time (a banner). A horizontal swipe moves to the next or previous view; the auto-flow
 * timer moves on every time span. The indicator hears of each switch; the side buffer is the number of real items
 * an endless adapter cycles through.
 */
public class ViewFlow extends AdapterView<Adapter> {
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private FlowIndicator mIndicator;
	private View mCurrent;
	/**
	 * The side buffer never drops below 1, because the indicator takes the position modulo it.
	 */
	private int mPos, mSideBuffer = 1;
	/**
	 * Milliseconds between automatic moves.
	 */
	private long mTimeSpan = 3000;
	private float mDownX;
	private boolean mDragging;
	/**
	 * Any adapter change redraws the same position, wrapped to the new item count.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override public void onChanged() { show(mPos); }
	};
	/**
	 * Reposts itself after each move, so it keeps running until stopAutoFlowTimer removes it.
	 */
	private final Runnable mTick = new Runnable() {
		@Override public void run() {
			show(mPos + 1);
			postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) { super(context); }
	public ViewFlow(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override public Adapter getAdapter() { return mAdapter; }
	@Override public View getSelectedView() { return mCurrent; }
	@Override public void setSelection(int position) { show(position); }

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the old adapter so that its changes no longer reach this view.
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(mObserver);
		show(mPos);
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator must not be null; here it learns which flow it belongs to.
		indicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) { mTimeSpan = timeSpan; }
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = Math.max(1, sideBuffer);
		// Reports the current position again so the indicator recomputes which dot is lit under
		// the new buffer.
		if (mIndicator != null && mCurrent != null) mIndicator.onSwitched(mCurrent, mPos);
	}
	public int getSideBuffer() { return mSideBuffer; }
	public int getPosition() { return mPos; }

	public void startAutoFlowTimer() {
		// Removing any pending tick first stops repeated starts from stacking several timers.
		removeCallbacks(mTick);
		postDelayed(mTick, mTimeSpan);
	}

	public void stopAutoFlowTimer() { removeCallbacks(mTick); }

	private void show(int position) {
		int n = mAdapter == null ? 0 : mAdapter.getCount();
		// floorMod wraps in both directions; with 4 items, position 4 gives 0 and -1 gives 3.
		mPos = n == 0 ? Math.max(0, position) : Math.floorMod(position, n);
		// Each switch throws away the old child and asks the adapter for a new view without
		// passing a recycled one.
		removeAllViewsInLayout();
		mCurrent = null;
		if (n == 0) return;
		mCurrent = mAdapter.getView(mPos, null, this);
		// Adds the child without starting a layout pass, then requestLayout asks for one.
		addViewInLayout(mCurrent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		if (mIndicator != null) mIndicator.onSwitched(mCurrent, mPos);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = 0;
		if (mCurrent != null) {
			mCurrent.measure(widthMeasureSpec, heightMeasureSpec);
			h = mCurrent.getMeasuredHeight();
		}
		// Takes the full offered width. The height is the child's own height unless the parent set
		// an exact one.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mCurrent != null) mCurrent.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A move only counts as a drag once it goes past the touch slop; from then on this view
		// takes the gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { mDownX = ev.getX(); mDragging = false; }
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
			mDragging = Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Stops scrolling parents from taking over the horizontal swipe.
		if (mDragging) getParent().requestDisallowInterceptTouchEvent(true);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claims the down event so that the matching up event comes back here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { mDownX = ev.getX(); return true; }
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// A left swipe (negative dx) moves to the next view and a right swipe to the previous
			// one. Moves within the slop change nothing.
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) show(dx < 0 ? mPos + 1 : mPos - 1);
			mDragging = false;
		}
		return true;
	}
}
