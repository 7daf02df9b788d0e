package com.talvifen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A photo page of ImageShowViewPager. Shown whole (fit to the page), so the pager may always turn
 * the page: it sits at both edges.
 */
public class TouchImageView extends ImageView {
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** True while the picture is not zoomed in, i.e. always here. */
	public boolean pagerCanScroll() {
		return true;
	}
}
