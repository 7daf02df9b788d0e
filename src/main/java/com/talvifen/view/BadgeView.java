package com.talvifen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A count badge: GoodsDetailActivity only declares a field of it, so it is a plain TextView. */
public class BadgeView extends TextView {
	public BadgeView(Context context) { super(context); }

	public BadgeView(Context context, AttributeSet attrs) { super(context, attrs); }
}
