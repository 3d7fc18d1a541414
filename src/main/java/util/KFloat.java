/*
 * Does quote arithmetic without floating-point error. Every operation turns its operands into
 * exact BigDecimals through value(), computes, then stores the result in the three int fields
 * through set(). set() rounds half up and, when a number is too large, gives up decimals or moves
 * to a larger unit. float2int fits the same way within the tighter 27-bit, three-decimal packed
 * limits. Comparisons use the exact value, so numbers in different units compare correctly.
 */
package util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * A quote number: nValue × 10^-nDigit × 10^(4·nUnit), i.e. nUnit 0 = ×1, 1 = 万 (10^4), 2 = 亿 (10^8).
 * Packed in 32 bits (replies, {@link #float2int()}) as p = nValue + ((nUnit << 2 | nDigit) << 28) with
 * 32-bit wrap-around, nValue a signed 28-bit number, nDigit 0-3, nUnit 0-2; so small ints pack to
 * themselves and values of one scale keep their order. Unpack: f = (p + 2^27) >> 28 (arithmetic),
 * nValue = p - (f << 28), nDigit = f & 3, nUnit = (f >> 2) & 3.
 * Instance methods change this; the static ones return a new object and leave their arguments alone.
 */
public class KFloat {

	private static final String[] UNITS = { "", "万", "亿", "万亿" };

	public int nValue, nDigit, nUnit;

	public KFloat() {
	}

	public KFloat(int packed) {
		init(packed);
	}

	public KFloat(int value, int digit, int unit) {
		init(value, digit, unit);
	}

	public KFloat(KFloat f) {
		init(f.nValue, f.nDigit, f.nUnit);
	}

	/** Unpacks a packed value (see the class comment). */
	public KFloat init(int packed) {
		// Adding 2^27 before the arithmetic shift rounds to the nearest multiple of 2^28, which
		// keeps nValue in -2^27..2^27-1. Example: 125 at 2 digits of 万 packs to 1610612861, and
		// (1610612861 + 134217728) >> 28 = 6, giving nValue 125, nDigit 2, nUnit 1.
		int f = (packed + (1 << 27)) >> 28;
		nValue = packed - (f << 28);
		nDigit = f & 3;
		// For unit 2 the tag is 8 or more and wraps into the sign, so f comes out negative, e.g.
		// -8; the masks still give nDigit 0 and nUnit 2.
		nUnit = (f >> 2) & 3;
		return this;
	}

	public void init(int value, int digit, int unit) {
		nValue = value;
		nDigit = digit;
		nUnit = unit;
	}

	/** f to 3 decimals, with fewer decimals or a larger unit when it is too large for that. */
	public KFloat init(float f) {
		return set(new BigDecimal(f), 3, 0);
	}

	/** This packed (see the class comment), with fewer decimals or a larger unit if it does not fit. */
	public int float2int() {
		int[] p = fit(value(), nDigit, nUnit, 27, 3);
		// Example: 200000000 with 0 digits needs 28 bits, so fit moves up to 万 and then drops to 3
		// digits, packing 20000000 at digit 3, unit 1.
		return p[0] + ((p[2] << 2 | p[1]) << 28);
	}

	public float toFloat() {
		return value().floatValue();
	}

	/** Rescales this to ref's digits and unit, keeping the value (rounded). */
	public void keepSame(KFloat ref) {
		set(value(), ref.nDigit, ref.nUnit);
	}

	// Sums and differences take the larger digits and the larger unit of the two.
	public void add(KFloat f) {
		set(value().add(f.value()), Math.max(nDigit, f.nDigit), Math.max(nUnit, f.nUnit));
	}

	public void sub(KFloat f) {
		set(value().subtract(f.value()), Math.max(nDigit, f.nDigit), Math.max(nUnit, f.nUnit));
	}

	/** this = a - b; returns this. */
	public KFloat singleSub(KFloat a, KFloat b) {
		// a and b are read before anything is written, so this may be a or b itself.
		return set(a.value().subtract(b.value()), Math.max(a.nDigit, b.nDigit), Math.max(a.nUnit, b.nUnit));
	}

	public void mul(int n) {
		set(value().multiply(BigDecimal.valueOf(n)), nDigit, nUnit);
	}

	/**
	 * Units add, capped at 亿: 1.2万 times 3万 is 3.6亿, kept at unit 2.
	 */
	public void mul(KFloat f) {
		set(value().multiply(f.value()), Math.max(nDigit, f.nDigit), Math.min(nUnit + f.nUnit, 2));
	}

	/** Rounded to this's digits; dividing by 0 gives 0. */
	public void div(int n) {
		divide(BigDecimal.valueOf(n), nDigit, nUnit);
	}

	/** Rounded to the larger digits of the two; dividing by 0 gives 0. */
	public void div(KFloat f) {
		divide(f.value(), Math.max(nDigit, f.nDigit), Math.max(nUnit - f.nUnit, 0));
	}

	/**
	 * The quotient is taken at scale digit - 4·unit, the same scale set() rounds to. Example: 1.25
	 * / 2 = 0.625, which rounds half up to 0.63.
	 */
	private void divide(BigDecimal d, int digit, int unit) {
		set(d.signum() == 0 ? BigDecimal.ZERO : value().divide(d, digit - 4 * unit, RoundingMode.HALF_UP), digit, unit);
	}

	/** -1, 0 or 1 as a is smaller than, equal to or larger than b. */
	public static int compare(KFloat a, KFloat b) {
		// 1万 (1, 0, 1) beats 9999 (9999, 0, 0) because the exact values 10000 and 9999 are
		// compared, not nValue.
		return a.value().compareTo(b.value());
	}

	public static KFloat add(KFloat a, KFloat b) {
		KFloat r = new KFloat(a);
		r.add(b);
		return r;
	}

	public static KFloat mul(KFloat a, int n) {
		KFloat r = new KFloat(a);
		r.mul(n);
		return r;
	}

	public static KFloat div(KFloat a, int n) {
		KFloat r = new KFloat(a);
		r.div(n);
		return r;
	}

	public static KFloat div(KFloat a, KFloat b) {
		KFloat r = new KFloat(a);
		r.div(b);
		return r;
	}

	/** A copy of the larger one (of a when equal). */
	public static KFloat max(KFloat a, KFloat b) {
		return new KFloat(compare(a, b) >= 0 ? a : b);
	}

	public static KFloat abs(KFloat a) {
		return new KFloat(Math.abs(a.nValue), a.nDigit, a.nUnit);
	}

	public String toString() {
		return toString("");
	}

	/** The value with nDigit decimals, the unit name (万/亿) and suffix, e.g. "1.25万" or "-0.35%". */
	public String toString(String suffix) {
		return BigDecimal.valueOf(nValue, nDigit).toPlainString() + UNITS[nUnit] + suffix;
	}

	private BigDecimal value() {
		// A negative scale multiplies the value out: (125, 2, 1) has scale -2, which is 12500.
		return BigDecimal.valueOf(nValue, nDigit - 4 * nUnit);
	}

	private KFloat set(BigDecimal v, int digit, int unit) {
		int[] p = fit(v, digit, unit, 31, Integer.MAX_VALUE);
		init(p[0], p[1], p[2]);
		return this;
	}

	/**
	 * v as {value, digit, unit}, rounded to digit decimals of unit. While the value needs more than
	 * bits bits (plus sign) or digit > maxDigit, drops a decimal, or at 0 decimals moves up a unit.
	 */
	private static int[] fit(BigDecimal v, int digit, int unit, int bits, int maxDigit) {
		for (;;) {
			// bitLength ignores the sign, so the limit applies to negative numbers as well.
			BigInteger m = v.setScale(digit - 4 * unit, RoundingMode.HALF_UP).unscaledValue();
			if (m.bitLength() <= bits && digit <= maxDigit)
				return new int[] { m.intValue(), digit, unit };
			if (digit > 0) {
				digit--;
			} else if (unit < 2) {
				unit++;
				// Digit 4 in the next unit is the same scale as 0 digits in this one, so the next
				// pass checks the same number again before it drops a decimal.
				digit = 4;
			} else {
				// Past 亿 with 0 digits, the value saturates at the largest magnitude the bit limit
				// allows, keeping its sign.
				return new int[] { m.signum() * ((1 << bits) - 1), 0, 2 };
			}
		}
	}
}
