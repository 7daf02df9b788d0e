package com.talvifen.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The dots row that goes with a CircleViewPager (HomeFrag keeps one as a field). */
public class CircleIndicator extends LinearLayout {
	public CircleIndicator(Context context) { super(context); }
	public CircleIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
}
