/*
 * A ViewPager that asks mCurrentView, the current TouchImageView, whether a touch should page or
 * stay with the image. handleMotionEvent stores the first pointer's position on ACTION_DOWN and
 * returns the displacement from it for move and up events. Both touch methods pass the event on to
 * ViewPager only in two cases: the image allows paging, or it reports an edge and the finger moves
 * away from that edge. mCurrentView must be set before the first touch.
 */
package com.talvifen.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageShowViewPager extends ViewPager {

	public TouchImageView mCurrentView;
	public ImageShowViewPager(Context context) {
		super(context);
	}
	
	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returns null for down, pointer-down and other actions. Since last is set only on down, every
	 * move is measured from where the gesture began, and a move before any down would dereference
	 * a null last.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		PointF curr;
		float[] difference = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			curr = new PointF(event.getX(0), event.getY(0));
			float diffX = curr.x - last.x;
			float diffY = curr.y - last.y;
			difference = new float[] { diffX, diffY };
			
			break;
		}
		return difference;
	}

	PointF last;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An up event reaches ViewPager first so it can finish its own drag, even when the checks
		// below then return false.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		}
		float[] difference = handleMotionEvent(event);

		if (mCurrentView.pagerCanScroll()) {
			try {
				return super.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
			}
		} else if (difference != null && mCurrentView.onRightSide
				&& difference[0] < 0) {
			return super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide
				&& difference[0] > 0) {
			return super.onTouchEvent(event);
		} else if (difference == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}
		float[] difference = handleMotionEvent(event);

		if (mCurrentView.pagerCanScroll()) {
			try {
				return super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
			}
		} else if (difference != null && mCurrentView.onRightSide
				&& difference[0] < 0) {
			return super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide
				&& difference[0] > 0) {
			return super.onInterceptTouchEvent(event);
		} else if (difference == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}
}
