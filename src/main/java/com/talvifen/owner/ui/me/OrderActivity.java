/*
 * Reuses the form screen's title bar but replaces its body with a frame that hosts the order list
 * fragment; subclasses change only the title through title().
 */
package com.talvifen.owner.ui.me;

import android.os.Bundle;
import android.widget.FrameLayout;

/** "我的订单": hosts the order list (UnfinishedOrderFrag). */
public class OrderActivity extends FormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText(title());
		// The frame gets height 0 with weight 1, so it takes all the height its siblings leave.
		FrameLayout frame = new FrameLayout(this);
		// A fixed id lets the transaction target the frame and lets the fragment manager find it
		// again when state is restored.
		frame.setId(android.R.id.custom);
		((android.view.ViewGroup) mBody.getParent().getParent()).removeView((android.view.View) mBody.getParent());
		((android.view.ViewGroup) mTitle.getParent().getParent()).addView(frame,
				new android.widget.LinearLayout.LayoutParams(-1, 0, 1));
		// On recreation the fragment manager restores the fragment itself, so adding one here
		// would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.custom, new UnfinishedOrderFrag(this, this)).commit();
		}
	}

	protected String title() {
		return "我的订单";
	}
}
