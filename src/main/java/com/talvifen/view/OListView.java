package com.talvifen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that shows all its items (for use inside a ScrollView). */
public class OListView extends ListView {
	public OListView(Context context) { super(context); }
	public OListView(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
