package datetime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A moment picked in a TimePicker; toString() gives "yyyy-MM-dd HH:mm". */
public class DateTime {
	private final long mMillis;

	public DateTime(long millis) { mMillis = millis; }

	@Override
	public String toString() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(mMillis)); }
}
