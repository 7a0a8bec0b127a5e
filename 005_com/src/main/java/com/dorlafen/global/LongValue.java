/*
 * Holds a fixed-point decimal as a raw long scaled by 10000, so 12345 stands for 1.2345. toString
 * prints it in base ten through formatFixed, and the Number conversions divide by 10000. Instances
 * order by raw value, other Numbers by double value, and serialization writes only the raw long.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final public class LongValue extends Number implements Comparable {

	/**
	 * Definition used to convert numbers to their character representation when
	 * producing a string representation of the number by 'formatFixed'.
	 */
	final static char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
			'y', 'z' };

	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it instead.
	 */
	private transient long value;

	static final private long base = 2;


	public LongValue(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public final String toString() {
		return formatFixed(value, 10, 4);
	}

	/**
	 * Builds digits right to left in a 66-char buffer and puts a point after decimalPlaces digits;
	 * 12345 yields 1.2345 and -12345 yields -1.2345.
	 */
	private final static String formatFixed(long i, int radix, int decimalPlaces) {
		long number = i;
		boolean negative = (number < 0);
		// Digits are produced from the negative value so that Long.MIN_VALUE is covered
		if (!negative)
			number = -number;
		char buf[] = new char[66];
		int charPos = 65;
		int decimalPlace = charPos - decimalPlaces;

		for (; number <= -radix; number /= radix) {
			buf[charPos--] = digits[(int) -(number % radix)];
			if (charPos == decimalPlace) {
				buf[charPos--] = '.';
			}
		}

		buf[charPos] = digits[(int) -number];

		// Fewer digits than places plus one are padded with zeros and a leading 0, so 5 becomes
		// 0.0005; zero skips this and prints as plain 0.
		if (charPos > decimalPlace && i != 0) {
			for (charPos--; charPos > decimalPlace; charPos--)
				buf[charPos] = '0';
			buf[charPos--] = '.';
			buf[charPos] = '0';
		}
		if (negative) {
			buf[--charPos] = '-';
		}

		// Skip trailing zeros of the fraction, but keep at least decimalPlaces digits
		int max = 66;
		if (charPos < decimalPlace) {
			max--;
			for (; max > decimalPlace && buf[max] == '0'; max--)
				;
			if (max != decimalPlace)
				max++;
		}
		// With four places this restores any trimmed zeros, so 12340 prints 1.2340 and 10000
		// prints 1.0000.
		if ((max - decimalPlace) <= decimalPlaces)
			max = decimalPlace + decimalPlaces + 1;

		return new String(buf, charPos, max - charPos);
	}


	public byte byteValue() {
		return (byte) (value / 10000L);
	}

	public double doubleValue() {
		return value / 10000.0;
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public int intValue() {
		// Keeps only the whole part; the cast keeps the low bits when it exceeds int range.
		return (int) (value / 10000L);
	}

	public long longValue() {
		return value / 10000L;

	}

	public short shortValue() {
		return (short) (value / 10000L);
	}

	public int compareTo(Object o) {
		if (o instanceof LongValue)
			return compareValue((LongValue) o);
		else {
			// Any other argument must be a Number, and the sign of the difference in double values
			// decides the order.
			double d = doubleValue() - ((Number) o).doubleValue();
			if (d < 0.0)
				return -1;
			else if (d == 0.0)
				return 0;
			else
				return 1;
		}
	}

	private int compareValue(LongValue b) {
		return (value < b.value ? -1 : (value == b.value ? 0 : 1));
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(value);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		value = in.readLong();
	}
}
