package com.talvifen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A small red count badge; it hides itself while its count is empty or 0. */
public class BadgeView extends TextView {
	public BadgeView(Context context) { this(context, null); }

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setGravity(Gravity.CENTER);
		setTextSize(10);
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		setVisibility(text == null || text.length() == 0 || "0".contentEquals(text) ? GONE : VISIBLE);
	}
}
