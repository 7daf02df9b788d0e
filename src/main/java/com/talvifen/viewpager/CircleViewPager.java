package com.talvifen.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The app's ViewPager for banners (HomeFrag keeps one as a field). */
public class CircleViewPager extends ViewPager {
	public CircleViewPager(Context context) { super(context); }
	public CircleViewPager(Context context, AttributeSet attrs) { super(context, attrs); }
}
