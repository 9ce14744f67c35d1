/*
 * Formats a millisecond timestamp as day/month/year hours:minutes, optionally with seconds, using
 * the device's default time zone.
 */
package mobi.welrenex.android.Over.xmpp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormat {
	public static String formatTime(long utcTime, boolean showSeconds) {
		SimpleDateFormat sdf;
		String format = "dd/MM/yyyy HH:mm";
		if (showSeconds)
			format += ":ss";
		sdf = new SimpleDateFormat(format);

		Calendar dateTime = Calendar.getInstance();
		dateTime.setTimeInMillis(utcTime);

		return sdf.format(dateTime.getTime());
	}
}
