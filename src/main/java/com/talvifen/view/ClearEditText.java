/*
 * Takes the drawableRight icon aside at construction and shows it only while the field holds text,
 * using itself as the TextWatcher. A finger lifted over the icon's area empties the field.
 */
package com.talvifen.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText whose right-hand icon (drawableRight) clears the text; the icon shows only while there is text. */
public class ClearEditText extends EditText implements TextWatcher {
	private android.graphics.drawable.Drawable mClear;

	public ClearEditText(Context context) { this(context, null); }

	public ClearEditText(Context context, AttributeSet attrs) {
		// Passing editTextStyle keeps the normal EditText look for both constructors.
		super(context, attrs, android.R.attr.editTextStyle);
		mClear = getCompoundDrawables()[2];
		// Bounds must be set here because setCompoundDrawables, unlike its intrinsic-bounds
		// variant, draws with the bounds the drawable already has.
		if (mClear != null) mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
		showClear(false);
		addTextChangedListener(this);
	}

	private void showClear(boolean show) {
		android.graphics.drawable.Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? mClear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only while the icon is shown. The hit area is everything right of the width minus
		// the total right padding, which covers the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Emptying the text fires onTextChanged with length 0, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) { showClear(s.length() > 0); }
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override public void afterTextChanged(Editable s) {}
}
