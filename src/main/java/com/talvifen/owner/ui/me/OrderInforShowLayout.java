/*
 * Renders one goods entry as a row of two text views: the name stretches over the spare width, and
 * price, quantity and an optional time sit to its right.
 */
package com.talvifen.owner.ui.me;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.Goods;

/** One goods line of an order card: name, unit price and quantity (an appointment shows its time). */
public class OrderInforShowLayout extends LinearLayout {
	public OrderInforShowLayout(Context context) {
		super(context);
	}

	public OrderInforShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(Goods goods) {
		// Old children are removed first, so refilling a recycled row does not stack a second set
		// of views.
		removeAllViews();
		TextView name = new TextView(getContext());
		name.setText(goods.getGoodsName());
		addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView right = new TextView(getContext());
		String time = goods.getTime();
		// Example: price 12.5, number 2 and no time give "￥12.5 ×2"; a non-empty time is appended
		// after two spaces.
		right.setText("￥" + goods.getSalePrice() + " ×" + goods.getNumber()
				+ (time == null || time.isEmpty() ? "" : "  " + time));
		addView(right);
	}
}
