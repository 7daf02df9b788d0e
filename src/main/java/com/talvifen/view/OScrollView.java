/*
 * A ScrollView subclass that adds nothing; both constructors pass straight through to ScrollView.
 */
package com.talvifen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The app's ScrollView. */
public class OScrollView extends ScrollView {
	public OScrollView(Context context) { super(context); }
	public OScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
}
