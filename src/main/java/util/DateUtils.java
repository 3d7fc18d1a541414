/*
 * Formats a Date through SimpleDateFormat with fixed patterns. A new formatter is made on every
 * call, so no formatter is shared between threads, and the default locale and time zone apply.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatters named after their patterns, in the device's time zone.
 */
public class DateUtils {

	private static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	public static String format_HH_MM_SS(Date d) {
		return format("HH:mm:ss", d);
	}

	public static String format_HH_MM_SS_SSS(Date d) {
		return format("HH:mm:ss.SSS", d);
	}

	public static String format_MMDD(Date d) {
		return format("MMdd", d);
	}

	public static String format_YYYYMM(Date d) {
		return format("yyyyMM", d);
	}

	public static String format_YYYYMMDD(Date d) {
		return format("yyyyMMdd", d);
	}

	/** Client time as sent to the server, e.g. 20240131093005. */
	public static String format_YYYYMMDDHHMMSS(Date d) {
		// HH is the 24-hour clock, so 9 p.m. gives 21, and all 14 characters are zero-padded.
		return format("yyyyMMddHHmmss", d);
	}
}
