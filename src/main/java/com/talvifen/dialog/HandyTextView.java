package com.talvifen.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of the app's custom toast. */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
