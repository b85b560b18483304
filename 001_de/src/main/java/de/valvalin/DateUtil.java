package de.valvalin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * SimpleDateFormat holds mutable state, so this shared instance is only used inside the
	 * synchronized iso(Date). The JVM default time zone is used.
	 */
	private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssX");


	private DateUtil() {
	}

	/**
	 * @param date date
	 * @return A string in ISO format like "yyyy-MM-dd HH:mm:ssX" or an empty string.
	 */
	public static synchronized String iso(Date date) {
		return date == null ? "" : ISO_DATE_FORMAT.format(date);
	}

	/**
	 * @param calendar calendar
	 * @return A string in ISO format like "yyyy-MM-dd HH:mm:ssX" or an empty string.
	 */
	public static String iso(Calendar calendar) {
		return calendar == null ? "" : iso(calendar.getTime());
	}

}//class DateUtil
