package com.talvifen.view;

import android.content.Context;
import android.util.AttributeSet;

/** A GridView that shows all its rows (for use inside a ScrollView): OGridView under the name MallRecommentFrag's rows use. */
public class MyGridView extends OGridView {
	public MyGridView(Context context) { super(context); }
	public MyGridView(Context context, AttributeSet attrs) { super(context, attrs); }
}
