/*
 * A horizontal row built in code holding, in order, the code text, the name text, an alarm icon
 * and the time text, since each helper call adds its view as it is created. setData hands in the
 * order list, and next(position) copies one order's code and service name into the row and fades
 * it in. A tap anywhere on the row goes to the registered listener, and the time text changes only
 * through setTime.
 */
package com.talvifen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.model.ServiceOrder;

import java.util.ArrayList;
import java.util.List;

/** A one-line bar that shows one of the user's open orders (code, service, time left); next() moves to another one. */
public class ScrollBarLayout extends LinearLayout {
	public interface OnScrollBarListener {
		void OnScrollBarClick();
	}

	private final TextView mCode, mName, mTime;
	private final ImageView mImage;
	private List<ServiceOrder> mData = new ArrayList<ServiceOrder>();
	private OnScrollBarListener mListener;

	public ScrollBarLayout(Context context) { this(context, null); }

	public ScrollBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Creation order is child order, so mImage and mTime must be made after these two to sit
		// to their right.
		mCode = text(); mName = text();
		mImage = new ImageView(context);
		mImage.setImageResource(android.R.drawable.ic_lock_idle_alarm);
		addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTime = text();
		setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { if (mListener != null) mListener.OnScrollBarClick(); }
		});
	}

	private TextView text() {
		TextView tv = new TextView(getContext());
		tv.setSingleLine(true);
		tv.setPadding(8, 8, 8, 8);
		addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setOnScrollBarClick(OnScrollBarListener listener) { mListener = listener; }

	public void setData(List<ServiceOrder> data) { mData = data; }

	public void next(int position) {
		// A null list or an out-of-range position leaves the row as it is; with three orders,
		// next(3) does nothing.
		if (mData == null || position < 0 || position >= mData.size()) return;
		ServiceOrder order = mData.get(position);
		setCode(order.getCode());
		setName(order.getServiceName());
		startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
	}

	public void setImageVisible(int visibility) { mImage.setVisibility(visibility); }
	public void setTime(String time) { mTime.setText(time); }
	public void setCode(String code) { mCode.setText(code); }
	public void setName(String name) { mName.setText(name); }
}
