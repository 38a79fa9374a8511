/*
 * Formats the current moment with a new SimpleDateFormat on each call, using the default locale
 * and time zone.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
	/** The current date/time in the given SimpleDateFormat pattern, e.g. date("H") = hour 0-23. */
	public static String date(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
