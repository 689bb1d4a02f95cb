/*
 * Formats epoch milliseconds for display.
 */
package tools;

import java.text.DateFormat;
import java.util.Date;

public class TimeTools {

	/**
	 * The time in milliseconds as a local date and time.
	 */
	public String getDisplayTime(long time) {
		// Uses a medium date and a short time in the default locale and time zone, and creates a
		// new formatter on every call.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
	}
}
