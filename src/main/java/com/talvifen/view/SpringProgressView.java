/*
 * Draws a light grey track over the whole view, then an orange bar from the left whose width is
 * the current/max share of the view's width.
 */
package com.talvifen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal progress bar: the share currentCount / maxCount is filled. */
public class SpringProgressView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float maxCount = 100f;
	private float currentCount;

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		// Clamped against the max in force at this moment, so set the max first.
		this.currentCount = Math.min(currentCount, maxCount);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.rgb(255, 140, 0));
		// With width 500, max 100 and current 40 the bar is 200 px wide; a max of 0 or less draws
		// no bar instead of dividing by zero.
		canvas.drawRect(0, 0, getWidth() * (maxCount <= 0 ? 0 : currentCount / maxCount), getHeight(), paint);
	}
}
