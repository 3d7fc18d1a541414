/*
 * Reads and writes the little-endian numbers and terminated strings of the wire format at given
 * offsets, with length helpers that tell a parser how far to step. It also keeps the current
 * 4-digit captcha, and offers small string checks and a literal split.
 */
package util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;

/**
 * Byte and string codecs of the wire format, and small string helpers.
 * Numbers are little-endian. Plain strings are single-byte (GBK, so ASCII stays ASCII) and end
 * with one 0 byte; wide strings are UTF-16LE and end with 0x0000.
 */
public class KUtils {

	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset UTF16LE = Charset.forName("UTF-16LE");
	private static final Random random = new Random();

	/** The captcha last made by {@link #codeGenerator()}; the trade-login pages show and check it. */
	public static String validateCode;

	static {
		// Runs at class load, so validateCode is never null before the first explicit call.
		codeGenerator();
	}

	/** Makes a new 4-digit captcha in {@link #validateCode}. */
	public static void codeGenerator() {
		// Zero-padded: 7 gives "0007".
		validateCode = String.format("%04d", random.nextInt(10000));
	}

	public static short bytes2Short(byte[] b, int pos) {
		// Only the low byte is masked; the high byte keeps its sign. Bytes 0x34, 0x12 give 0x1234.
		return (short) ((b[pos] & 0xff) | (b[pos + 1] << 8));
	}

	public static int bytes2Integer(byte[] b, int pos) {
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | b[pos + 3] << 24;
	}

	public static long bytes2Long(byte[] b, int pos) {
		// The low half is masked to 32 bits, so its sign bit is not spread into the high half.
		return (bytes2Integer(b, pos) & 0xffffffffL) | (long) bytes2Integer(b, pos + 4) << 32;
	}

	public static byte[] short2Bytes(short v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	public static void integer2Bytes(byte[] buf, int off, int v) {
		// Writes the lowest byte first into buf[off..off+3], so buf must have room there.
		for (int i = 0; i < 4; i++)
			buf[off + i] = (byte) (v >> (8 * i));
	}

	public static void long2Bytes(byte[] buf, int off, long v) {
		for (int i = 0; i < 8; i++)
			buf[off + i] = (byte) (v >> (8 * i));
	}

	/** Plain string bytes, without the terminator. */
	public static byte[] stringToBytes(String s) {
		return s.getBytes(GBK);
	}

	/** UTF-16LE bytes, without the terminator. */
	public static byte[] string2UnicodeBytes(String s) {
		return s.getBytes(UTF16LE);
	}

	/** Length of the plain string at pos, counting its 0 terminator: callers do pos += len. */
	public static int bytes2StringZlen(byte[] b, int pos) {
		int i = pos;
		while (i < b.length && b[i] != 0)
			i++;
		// The + 1 counts the terminator, even when the string runs to the end of b without one.
		// Example: "AB" followed by 0 gives 3.
		return i - pos + 1;
	}

	/** The plain string in the len bytes at pos, up to the first 0 (len may be a fixed field, e.g. 9). */
	public static String bytes2StringZ(byte[] b, int pos, int len) {
		int end = Math.min(pos + len, b.length);
		int i = pos;
		while (i < end && b[i] != 0)
			i++;
		return i > pos ? new String(b, pos, i - pos, GBK) : "";
	}

	/**
	 * Byte length of the wide string at pos plus one, i.e. its bytes with the first terminator
	 * byte: callers do pos += len + 1 to step over text and terminator.
	 */
	public static int bytes2Stringlen(byte[] b, int pos) {
		int i = pos;
		// A pair is the terminator only when both of its bytes are 0. Example: "A" is 41 00 then
		// 00 00; the loop stops at i = pos + 2 and returns 3, and pos += 4 skips text and
		// terminator.
		while (i + 1 < b.length && (b[i] | b[i + 1]) != 0)
			i += 2;
		return i - pos + 1;
	}

	/** The wide string in the len bytes at pos, up to the first 0x0000 (len may be a fixed field, e.g. 26). */
	public static String bytes2String(byte[] b, int pos, int len) {
		int end = Math.min(pos + len, b.length);
		int i = pos;
		// i + 1 < end keeps each pair inside the field; an odd last byte is ignored.
		while (i + 1 < end && (b[i] | b[i + 1]) != 0)
			i += 2;
		return i > pos ? new String(b, pos, i - pos, UTF16LE) : "";
	}

	/** true if s is non-empty and all ASCII digits. */
	public static boolean isNum(String s) {
		if (s == null || s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Signs, decimal points and blanks fail, so "-1" and "1.5" give false.
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/** true if s is not null and not empty. */
	public static boolean isValidString(String s) {
		return s != null && s.length() > 0;
	}

	/** true if s is non-empty and all Chinese characters. */
	public static boolean isChinese(String s) {
		// The range covers the basic CJK ideographs only, so Chinese punctuation or digits fail.
		return s != null && s.matches("[\u4e00-\u9fa5]+");
	}

	/** Splits s at each literal sep, keeping empty parts: "a,,b" gives a, "", b. */
	public static String[] split(String s, String sep) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0, i;
		// indexOf matches literally, unlike String.split's regex, and a trailing separator leaves
		// a trailing empty part: "a," gives a and "".
		while ((i = s.indexOf(sep, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + sep.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/** Index of the first v in arr, or -1. */
	public static int getMappingIndex(int v, int[] arr) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == v)
				return i;
		}
		return -1;
	}
}
