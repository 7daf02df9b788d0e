/*
 * Builds five fixed-size image views once and shows the first round(score) of them as full stars,
 * parsing the score from text.
 */
package com.talvifen.owner.ui.neighborhood;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmetec.xjwyowner.R;

/** A row of five stars: a score of 0-5 (rounded) shows that many full stars. */
public class StarsLayout extends LinearLayout {
	public StarsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < 5; i++) {
			addView(new ImageView(context), new LayoutParams(40, 40));
		}
		// All stars start empty until a real score is set.
		setScore("0");
	}

	public void setScore(String score) {
		float s;
		// A null or non-numeric score becomes 0, since Float.parseFloat throws a runtime
		// exception. Example: "3.5" rounds to 4, so stars 0 to 3 are full; a score above 5 fills
		// all five and a negative one fills none.
		try {
			s = Float.parseFloat(score);
		} catch (RuntimeException e) {
			s = 0;
		}
		for (int i = 0; i < 5; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < Math.round(s)
					? R.drawable.yvanyang_teamgoodsdetail_star_collected : R.drawable.yvanyang_goodsdetail_star_nor);
		}
		// The rounded count becomes the content description, so accessibility services read a
		// number.
		setContentDescription(String.valueOf(Math.round(s)));
	}
}
