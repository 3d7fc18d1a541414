/*
 * Wraps the JDK parse methods and turns a NumberFormatException, which is also thrown for null,
 * into a fixed fallback, so callers never see an exception.
 */
package util;

/**
 * String checks and lenient number parsing: bad or null input gives the default.
 */
public class StringUtils {

	public static final String EMPTY = "";

	/** null or length 0; blanks are not trimmed (callers test s.trim() themselves). */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The int in s, or 0 when s is null or not a number. */
	public static int stringToInt(String s) {
		try {
			// Blanks are not trimmed and values beyond int fail the parse, so " 12" and
			// "3000000000" both give 0; a leading + is accepted.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Same as {@link #stringToInt(String)}. */
	public static int toInt(String s) {
		return stringToInt(s);
	}

	/** The long in s, or 0 when s is null or not a number. */
	public static long stringToLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The short in s, or def when s is null or not a number. */
	public static short stringToShort(String s, short def) {
		try {
			return Short.parseShort(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
