/*
 * Draws the dots for a ViewFlow. The flow calls setViewFlow when the two are linked and onSwitched
 * on every change, and the dot count is read from the flow's side buffer each time the view
 * measures and draws. Each dot gets a cell four radii wide, and the row of cells is centred
 * horizontally.
 */
package com.talvifen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a ViewFlow: one per real item (its side buffer), the shown one filled. */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private ViewFlow mFlow;
	private int mActive;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) { this(context, null); }

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 3dp to pixels, for example 6 px at density 2.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
	}

	@Override public void setViewFlow(ViewFlow view) { mFlow = view; invalidate(); }

	@Override public void onScrolled(int h, int v, int oldh, int oldv) { invalidate(); }

	@Override
	public void onSwitched(View view, int position) {
		// Maps an endless adapter's position onto a dot; for example, position 7 with a side
		// buffer of 3 lights dot 1.
		mActive = mFlow == null ? position : position % mFlow.getSideBuffer();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = mFlow == null ? 1 : mFlow.getSideBuffer();
		// Asks for four radii of width per dot and one diameter plus a pixel of height, each plus
		// padding; for example, 3 dots at a 6 px radius ask for 72 by 13 px before padding.
		setMeasuredDimension(resolveSize((int) (n * 4 * mRadius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (2 * mRadius) + 1 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mFlow == null ? 1 : mFlow.getSideBuffer();
		// The first centre sits half a cell in from the left edge of the centred row.
		float x = (getWidth() - n * 4 * mRadius) / 2 + 2 * mRadius, y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			// The active dot is filled opaque white; the others are half-transparent white
			// outlines.
			mPaint.setColor(i == mActive ? Color.WHITE : 0x80FFFFFF);
			mPaint.setStyle(i == mActive ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * 4 * mRadius, y, mRadius, mPaint);
		}
	}
}
