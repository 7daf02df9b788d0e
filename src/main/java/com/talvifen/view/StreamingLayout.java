/*
 * A flow layout. onMeasure walks the visible children, places each after the previous one, and
 * starts a new line when the next child, margins included, would pass the inner width. It then
 * sizes itself from the widest line and the summed line heights, and onLayout repeats the same
 * walk to place the children. GONE children are skipped in both passes. The layout-params
 * overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.talvifen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new line when a row is full. */
public class StreamingLayout extends ViewGroup {
	public StreamingLayout(Context context) { super(context); }
	public StreamingLayout(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every child stays on one line.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) max = Integer.MAX_VALUE;
		int x = 0, y = 0, lineH = 0, w = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin, ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// With an inner width of 300 and children 120 wide: 0+120 and 120+120 fit, but 240+120
			// exceeds 300, so the third child starts line two at y = line height. The x > 0 check
			// keeps a child wider than the row on a line of its own instead of opening an empty
			// line.
			if (x + cw > max - getPaddingLeft() - getPaddingRight() && x > 0) { y += lineH; x = 0; lineH = 0; }
			x += cw; lineH = Math.max(lineH, ch); w = Math.max(w, x);
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int max = r - l - getPaddingRight(), x = getPaddingLeft(), y = getPaddingTop(), lineH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin, ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Uses the same wrap rule as onMeasure, shifted by the left padding, so placement
			// matches the measured size.
			if (x + cw > max && x > getPaddingLeft()) { x = getPaddingLeft(); y += lineH; lineH = 0; }
			c.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + c.getMeasuredWidth(), y + lp.topMargin + c.getMeasuredHeight());
			x += cw; lineH = Math.max(lineH, ch);
		}
	}

	@Override public LayoutParams generateLayoutParams(AttributeSet attrs) { return new MarginLayoutParams(getContext(), attrs); }
	@Override protected LayoutParams generateDefaultLayoutParams() { return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }
	@Override protected LayoutParams generateLayoutParams(LayoutParams p) { return new MarginLayoutParams(p); }
	@Override protected boolean checkLayoutParams(LayoutParams p) { return p instanceof MarginLayoutParams; }
}
