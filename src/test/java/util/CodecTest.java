/*
 * Checks the little-endian number and string readers of KUtils and Response against byte arrays
 * built by hand, then the packing, arithmetic, comparison and formatting of KFloat. cat and fixed
 * assemble the test bytes, and each assertion pins one reader's length convention or one KFloat
 * rule with a worked value.
 */
package util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import network.Response;

import org.junit.Test;

/** Wire codecs (KUtils, Response) and the quote number KFloat. */
public class CodecTest {

	private static final Charset GBK = Charset.forName("GBK"), LE16 = Charset.forName("UTF-16LE");

	/**
	 * Each Integer part is written as one byte (its low 8 bits), so 0 and 0x7f are single bytes
	 * and a two-byte terminator is written as 0, 0.
	 */
	private static byte[] cat(Object... parts) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (Object p : parts) {
			if (p instanceof byte[])
				bos.write((byte[]) p, 0, ((byte[]) p).length);
			else
				bos.write((Integer) p);
		}
		return bos.toByteArray();
	}

	/**
	 * Zero-pads the text to n bytes; text longer than n makes arraycopy throw.
	 */
	private static byte[] fixed(byte[] text, int n) {
		byte[] b = new byte[n];
		System.arraycopy(text, 0, b, 0, text.length);
		return b;
	}

	@Test
	public void numbersAreLittleEndian() {
		byte[] b = new byte[8];
		KUtils.integer2Bytes(b, 0, 0x12345678);
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12, 0, 0, 0, 0 }, b);
		// Writing at offset 2 overlaps the earlier value and reads back from the same offset.
		KUtils.integer2Bytes(b, 2, -7);
		assertEquals(-7, KUtils.bytes2Integer(b, 2));
		assertArrayEquals(new byte[] { (byte) 0xfe, (byte) 0xff }, KUtils.short2Bytes((short) -2));
		assertEquals((short) -2, KUtils.bytes2Short(new byte[] { 0, (byte) 0xfe, (byte) 0xff }, 1));
		assertEquals((short) 0x1234, KUtils.bytes2Short(new byte[] { 0x34, 0x12 }, 0));
		// -3 and Long.MIN_VALUE check that the sign survives all eight bytes.
		for (long v : new long[] { 0x0102030405060708L, -3L, Long.MIN_VALUE }) {
			KUtils.long2Bytes(b, 0, v);
			assertEquals(v, KUtils.bytes2Long(b, 0));
		}
		assertEquals(8, b.length);
	}

	@Test
	public void stringsFollowCallerLengthConventions() {
		// Layout: "600000" in GBK with one zero byte, "平安a" in UTF-16LE with two, an empty
		// UTF-16LE text with two, then the 0x7f sentinel.
		byte[] b = cat("600000".getBytes(GBK), 0, "平安a".getBytes(LE16), 0, 0, "".getBytes(LE16), 0, 0, 0x7f);
		int pos = 0, len = KUtils.bytes2StringZlen(b, pos);
		assertEquals(7, len); // text and terminator
		assertEquals("600000", KUtils.bytes2StringZ(b, pos, len));
		pos += len;
		len = KUtils.bytes2Stringlen(b, pos);
		assertEquals("平安a", KUtils.bytes2String(b, pos, len));
		// The caller steps one past the length bytes2Stringlen returns; landing exactly on 0x7f
		// after both UTF-16LE fields proves both steps are right.
		pos += len + 1;
		len = KUtils.bytes2Stringlen(b, pos);
		assertEquals("", KUtils.bytes2String(b, pos, len));
		pos += len + 1;
		assertEquals(0x7f, b[pos]);
		// fixed fields: 9-byte code, 26-byte name
		byte[] rec = cat(fixed("000001".getBytes(GBK), 9), fixed("平安银行".getBytes(LE16), 26));
		// bytes2StringZ stops at the zero padding of the fixed field.
		assertEquals("000001", KUtils.bytes2StringZ(rec, 0, 9));
		assertEquals("平安银行", KUtils.bytes2String(rec, 9, 26));
		assertArrayEquals("中文".getBytes(LE16), KUtils.string2UnicodeBytes("中文"));
		assertArrayEquals("ab1".getBytes(GBK), KUtils.stringToBytes("ab1"));
		// Empty fields between separators are kept.
		assertArrayEquals(new String[] { "a", "", "b" }, KUtils.split("a,,b", ","));
		assertTrue(KUtils.isNum("0123") && !KUtils.isNum("") && !KUtils.isNum("1.5"));
		// A null gives 0, and unparsable text gives the supplied default.
		assertEquals(0, StringUtils.stringToInt(null));
		assertEquals((short) 3, StringUtils.stringToShort("x", (short) 3));
	}

	@Test
	public void responseReadsRecordAndPastTheEnd() {
		// Layout: short -2, int 0x12345678, zero-ended GBK "SZ", double-zero-ended UTF-16LE "你好",
		// the 9- and 26-byte fixed fields, then byte 5.
		byte[] b = cat(0xfe, 0xff, 0x78, 0x56, 0x34, 0x12, "SZ".getBytes(GBK), 0, "你好".getBytes(LE16), 0, 0,
				fixed("000001".getBytes(GBK), 9), fixed("平安银行".getBytes(LE16), 26), 5);
		Response r = new Response(b);
		assertEquals((short) -2, r.getShort());
		assertEquals(0x12345678, r.getInt());
		assertEquals("SZ", r.getString());
		assertEquals("你好", r.getUnicodeString());
		assertEquals("000001", r.getString(9));
		assertEquals("平安银行", r.getUnicodeString(26));
		assertEquals(5, r.getByte());
		// Reads past the end give 0 and empty strings instead of throwing.
		assertEquals(0, r.getInt());
		assertEquals(0, r.getShort());
		assertEquals("", r.getString());
		assertEquals("", r.getUnicodeString());
		Response part = new Response(new byte[] { 1, 2 });
		assertEquals(0, part.getInt()); // only 2 of 4 bytes left
	}

	private static void assertKF(int v, int d, int u, KFloat f) {
		// Joins the three parts into one string so a failure shows all of them.
		assertEquals(v + "/" + d + "/" + u, f.nValue + "/" + f.nDigit + "/" + f.nUnit);
	}

	@Test
	public void kfloatRules() {
		for (int i : new int[] { 0, 1, 100, (1 << 27) - 1, -5 })
			assertEquals(i, new KFloat(i).float2int()); // plain ints pack to themselves
		for (int[] t : new int[][] { { 1234, 2, 0 }, { -512, 3, 1 }, { -9, 0, 2 }, { 77, 3, 2 } })
			assertKF(t[0], t[1], t[2], new KFloat(new KFloat(t[0], t[1], t[2]).float2int()));
		// For equal digit and unit, the packed ints keep the order of the values.
		assertTrue(new KFloat(-3, 2, 1).float2int() < new KFloat(5, 2, 1).float2int());
		assertTrue(new KFloat(5, 2, 1).float2int() < new KFloat(6, 2, 1).float2int());
		KFloat big = new KFloat(new KFloat(200000000, 0, 0).float2int()); // too wide: moves to 万
		assertEquals(0, KFloat.compare(big, new KFloat(20000, 0, 1)));

		KFloat a = new KFloat(5, 2, 0), b = new KFloat(11, 0, 0);
		KFloat s = KFloat.add(a, b);
		// 0.05 + 11 = 11.05, kept as 1105 at two digits; add returns a new KFloat and leaves a as
		// it was.
		assertKF(1105, 2, 0, s);
		assertKF(5, 2, 0, a);
		s.sub(new KFloat(6, 1, 0)); // 11.05 - 0.6
		assertEquals("10.45", s.toString());
		assertEquals("-0.55", new KFloat().singleSub(a, new KFloat(6, 1, 0)).toString());
		// mul(a, 2) makes 0.10 as a new KFloat, and div(10) on it in place gives 0.01 = (1, 2, 0).
		KFloat m = KFloat.mul(a, 2);
		m.div(10);
		assertKF(5, 2, 0, a);
		assertKF(1, 2, 0, m);
		// max returns a different object even when a is the larger.
		assertNotSame(a, KFloat.max(a, new KFloat(1, 2, 0)));
		// 123.00 / 2.50 = 49.20; dividing by a zero KFloat gives 0.00 instead of throwing.
		assertEquals("49.20", KFloat.div(new KFloat(12300, 2, 0), new KFloat(250, 2, 0)).toString());
		assertEquals("0.00", KFloat.div(new KFloat(1, 2, 0), new KFloat()).toString());
		KFloat p = new KFloat(1000, 2, 0);
		// 10.00 × 1.10 = 11.00, with the result kept at two digits.
		p.mul(new KFloat(110, 2, 0));
		assertEquals("11.00", p.toString());
		KFloat v = new KFloat(12345, 0, 0);
		// keepSame moves 12345 to the other value's unit and digits: 1.2345万 is shown as 1.23万.
		v.keepSame(new KFloat(1, 2, 1));
		assertEquals("1.23万", v.toString());

		// compare works on the value across digits and units: 1.10 equals 1.1, one 万 is above
		// 9999, and -0.0001 is below zero.
		assertEquals(0, KFloat.compare(new KFloat(110, 2, 0), new KFloat(11, 1, 0)));
		assertEquals(1, KFloat.compare(new KFloat(1, 0, 1), new KFloat(9999, 0, 0)));
		assertEquals(-1, KFloat.compare(new KFloat(-1, 4, 0), new KFloat()));
		// 1.05f becomes 1050 at three digits.
		assertKF(1050, 3, 0, new KFloat().init(1.05f));
		assertEquals("123.45万", new KFloat(12345, 2, 1).toString());
		// toString with a suffix appends it; with an empty suffix, 亿 still shows for unit 2.
		assertEquals("-0.35%", new KFloat(-35, 2, 0).toString("%"));
		assertEquals("5亿", new KFloat(5, 0, 2).toString(""));
		assertEquals("0.007", new KFloat(7, 3, 0).toString());
	}
}
