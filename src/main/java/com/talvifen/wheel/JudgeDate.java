package com.talvifen.wheel;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/** Tells whether a text is a date in a given pattern. */
public class JudgeDate {
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			f.parse(date);
			ParsePosition pos = new ParsePosition(0);
			f.parse(date, pos);
			return pos.getIndex() == date.length();
		} catch (ParseException e) {
			return false;
		}
	}
}
