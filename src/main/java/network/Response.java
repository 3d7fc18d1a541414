/*
 * Wraps a reply body with a cursor that each read advances, so fields must be read in the order
 * they were written. Every read moves the cursor by its full width, even when those bytes are not
 * there.
 */
package network;

import util.KUtils;

/**
 * Reads a reply body field by field from the start, with the codecs of {@link KUtils}
 * (little-endian numbers, 0-terminated plain strings, 0x0000-terminated UTF-16LE strings).
 * Reading past the end gives 0 or "" instead of throwing, so optional trailing fields read as empty.
 */
public class Response {

	private final byte[] data;
	private int pos;

	public Response(byte[] data) {
		this.data = data;
	}

	/** true if n more bytes are there; the cursor moves past them either way. */
	private boolean take(int n) {
		pos += n;
		// Once the cursor is past the end it stays there, so every later read also gives 0 or "".
		// For example, with 3 bytes, getShort reads bytes 0 and 1, then getInt moves the cursor to
		// 6 and returns 0.
		return pos <= data.length;
	}

	public byte getByte() {
		return take(1) ? data[pos - 1] : 0;
	}

	public short getShort() {
		return take(2) ? KUtils.bytes2Short(data, pos - 2) : 0;
	}

	public int getInt() {
		return take(4) ? KUtils.bytes2Integer(data, pos - 4) : 0;
	}

	/** A 0-terminated plain string; the cursor moves past the 0. */
	public String getString() {
		if (pos >= data.length)
			return "";
		int len = KUtils.bytes2StringZlen(data, pos);
		String s = KUtils.bytes2StringZ(data, pos, len);
		pos += len;
		return s;
	}

	/** A fixed n-byte plain field (e.g. a 9-byte code), text up to the first 0. */
	public String getString(int n) {
		// The cursor moves n bytes whatever the text length, which keeps the next fixed field
		// aligned.
		String s = pos < data.length ? KUtils.bytes2StringZ(data, pos, n) : "";
		pos += n;
		return s;
	}

	/** A 0x0000-terminated UTF-16LE string; the cursor moves past the terminator. */
	public String getUnicodeString() {
		if (pos >= data.length)
			return "";
		int len = KUtils.bytes2Stringlen(data, pos);
		String s = KUtils.bytes2String(data, pos, len);
		pos += len + 1;
		return s;
	}

	/** A fixed n-byte UTF-16LE field (e.g. a 26-byte name), text up to the first 0x0000. */
	public String getUnicodeString(int n) {
		String s = pos < data.length ? KUtils.bytes2String(data, pos, n) : "";
		pos += n;
		return s;
	}

	public void skip(int n) {
		pos += n;
	}

	public void skipString() {
		getString();
	}

	public void skipUnicodeString() {
		getUnicodeString();
	}
}
