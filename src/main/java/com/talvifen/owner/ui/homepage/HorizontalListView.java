/*
 * Lays out every adapter row side by side at once, with no view recycling, and scrolls by shifting
 * them all by mOffset. reload rebuilds all children whenever the adapter is set or reports a
 * change. onMeasure gives children their natural width, and onLayout clamps the offset and places
 * them. The touch methods turn a sideways drag past the touch slop into offset changes, while a
 * tap reaches the row's own click listener, which calls performItemClick.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A list laid out left to right; drag sideways to scroll, tap a row to get onItemClick. */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the left edge; onLayout keeps it between 0 and the content width minus
	 * the view width.
	 */
	private int mOffset;
	/**
	 * mDownX decides when a drag starts, and mLastX gives the distance of each move.
	 */
	private float mLastX, mDownX;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override public void onChanged() { reload(); }
	};

	public HorizontalListView(Context context) { super(context); }
	public HorizontalListView(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override public ListAdapter getAdapter() { return mAdapter; }
	@Override public View getSelectedView() { return null; }
	@Override public void setSelection(int position) {}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer rebuild this view.
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(mObserver);
		reload();
	}

	private void reload() {
		// Every change rebuilds all rows and resets scrolling to the start.
		removeAllViewsInLayout();
		mOffset = 0;
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			final int pos = i;
			// No convertView is passed, so every row is created afresh.
			final View v = mAdapter.getView(i, null, this);
			v.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View view) { performItemClick(view, pos, mAdapter.getItemId(pos)); }
			});
			addViewInLayout(v, -1, v.getLayoutParams() != null ? v.getLayoutParams()
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = 0;
		// Children may be as tall as the available height but need not fill it; an unspecified
		// height spec is passed on unchanged.
		int childH = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			// The width is unspecified, so each row takes its natural width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childH);
			h = Math.max(h, getChildAt(i).getMeasuredHeight());
		}
		// The view takes all the width it is offered; its height is the tallest row, limited by
		// the height spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	private int contentWidth() {
		int w = 0;
		for (int i = 0; i < getChildCount(); i++) w += getChildAt(i).getMeasuredWidth();
		return w;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// For example, with rows 1200 wide in a view 500 wide, the offset stays within 0 to 700.
		// When the content is narrower than the view, the upper bound is negative and the max
		// brings the offset back to 0.
		mOffset = Math.max(0, Math.min(mOffset, contentWidth() - (r - l)));
		int x = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(x, 0, x + c.getMeasuredWidth(), c.getMeasuredHeight());
			x += c.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownX = mLastX = ev.getX();
		// Only a move that goes beyond the slop from the down point is intercepted, so taps and
		// small jitters still reach the rows' click listeners.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging left lowers x and raises the offset, which moves the content left; for
			// example, a move from 300 to 260 adds 40.
			mOffset += (int) (mLastX - ev.getX());
			requestLayout();
		}
		mLastX = ev.getX();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
