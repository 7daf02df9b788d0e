/*
 * Fixes a start moment half an hour after construction. The day wheel lists that date and the six
 * after it as MM-dd labels, and the hour and minute wheels start at the start time. Every wheel
 * change rebuilds a moment from the start plus the chosen day offset, replaces its hour and
 * minute, and passes it on as a DateTime. The initial choice is never reported.
 */
package com.talvifen.wheel2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import datetime.DateTime;

/** Day (today and the next six), hour and minute wheels, starting half an hour from now; each change is told to the listener. */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
	public interface TimePickerListener {
		void onPick(DateTime time);
	}

	private final NumberPicker mDay, mHour, mMinute;
	private final Calendar mStart = Calendar.getInstance();
	private TimePickerListener mListener;

	public TimePicker(Context context) { this(context, null); }

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mStart.add(Calendar.MINUTE, 30);
		String[] days = new String[7];
		SimpleDateFormat f = new SimpleDateFormat("MM-dd", Locale.US);
		Calendar c = (Calendar) mStart.clone();
		// The labels count from the start moment, so at 23:45 the first day is already tomorrow.
		for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) days[i] = f.format(c.getTime());
		mDay = wheel(0, 6, 0);
		mDay.setDisplayedValues(days);
		mHour = wheel(0, 23, mStart.get(Calendar.HOUR_OF_DAY));
		mMinute = wheel(0, 59, mStart.get(Calendar.MINUTE));
	}

	private NumberPicker wheel(int min, int max, int value) {
		NumberPicker p = new NumberPicker(getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(value);
		p.setOnValueChangedListener(this);
		addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	public void setTimePickerListener(TimePickerListener listener) { mListener = listener; }

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Nothing is kept between changes; the moment is read fresh from the wheels each time.
		if (mListener == null) return;
		Calendar c = (Calendar) mStart.clone();
		c.add(Calendar.DATE, mDay.getValue());
		c.set(Calendar.HOUR_OF_DAY, mHour.getValue());
		// Seconds and milliseconds stay those of the start moment.
		c.set(Calendar.MINUTE, mMinute.getValue());
		mListener.onPick(new DateTime(c.getTimeInMillis()));
	}
}
