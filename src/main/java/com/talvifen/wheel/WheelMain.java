/*
 * initDateTimePicker adds one horizontal row to the given view, which must be a ViewGroup, and
 * fills it with NumberPicker wheels. It adds year, month and day when dates are on, then hour and
 * minute starting at the current time when times are on. Changing the year or month trims the day
 * wheel to that month's length. getTime must come after initDateTimePicker, since it reads the
 * wheels.
 */
package com.talvifen.wheel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/** Year/month/day wheels (and hour/minute when asked) put into the given view; getTime() gives the choice as text. */
public class WheelMain {
	public int screenheight;
	private final View mView;
	private final boolean mDate, mTime;
	private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

	public WheelMain(View view, boolean hasDate, boolean hasTime) {
		mView = view;
		mDate = hasDate;
		mTime = hasTime;
	}

	private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
		NumberPicker p = new NumberPicker(mView.getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(value);
		row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	/** month counts from 0, as in Calendar. */
	public void initDateTimePicker(int year, int month, int day) {
		LinearLayout row = new LinearLayout(mView.getContext());
		((ViewGroup) mView).addView(row);
		Calendar now = Calendar.getInstance();
		if (mDate) {
			mYear = wheel(row, year - 10, year + 10, year);
			// The wheel shows months 1 to 12, so a 0-based month of 2 shows as 3.
			mMonth = wheel(row, 1, 12, month + 1);
			mDay = wheel(row, 1, 31, day);
			NumberPicker.OnValueChangeListener fix = new NumberPicker.OnValueChangeListener() {
				@Override public void onValueChange(NumberPicker picker, int oldVal, int newVal) { fixDays(); }
			};
			mYear.setOnValueChangedListener(fix);
			mMonth.setOnValueChangedListener(fix);
			fixDays();
		}
		if (mTime) {
			mHour = wheel(row, 0, 23, now.get(Calendar.HOUR_OF_DAY));
			mMinute = wheel(row, 0, 59, now.get(Calendar.MINUTE));
		}
	}

	private void fixDays() {
		Calendar c = Calendar.getInstance();
		c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		// February 2023 gives 28 and February 2024 gives 29; NumberPicker lowers any value above
		// the new maximum to that maximum.
		mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// Locale.US keeps the digits ASCII; 2024, 3, 5 with 9:07 gives 2024-03-05 09:07.
		if (mDate) sb.append(String.format(Locale.US, "%d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue()));
		if (mTime) sb.append(mDate ? " " : "").append(String.format(Locale.US, "%02d:%02d", mHour.getValue(), mMinute.getValue()));
		return sb.toString();
	}
}
