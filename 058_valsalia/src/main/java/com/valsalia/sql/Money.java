/*
 * Fixed-point currency number that stores the amount as a long scaled by 10000, so it has four
 * decimal places. The Number conversions divide by 10000, and the integral ones truncate toward
 * zero. toString prints the scaled value with trailing zeros removed, and serialization writes
 * only the long.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class Money extends Number implements Comparable {
	/**
	 * Scaled amount: 12345 means 1.2345.
	 */
	private long value = 0;

	public Money(long value) {
		this.value = value;
	}

	public byte byteValue() {
		// Integer division truncates toward zero, so -15000 gives -1; the narrowing cast then
		// wraps amounts outside the byte range.
		return (byte) (value / 10000);
	}

	private int compare(Money money) {
		return value < money.value ? -1 : value == money.value ? 0 : 1;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object object) {
		return compare((Money) object);
	}

	/**
	 * @see java.lang.Number#doubleValue()
	 */
	public double doubleValue() {
		return (double) value / 10000.;
	}

	/**
	 * @see java.lang.Number#floatValue()
	 */
	public float floatValue() {
		return (float) doubleValue();
	}

	/**
	 * @return the value
	 */
	public long getValue() {
		return value;
	}

	/**
	 * @see java.lang.Number#intValue()
	 */
	public int intValue() {
		return (int) (value / 10000);
	}

	/**
	 * @see java.lang.Number#longValue()
	 */
	public long longValue() {
		return value / 10000L;
	}

	/**
	 * @param in
	 */
	private void readObject(ObjectInputStream in) throws IOException {
		value = in.readLong();
	}

	/**
	 * @see java.lang.Number#shortValue()
	 */
	public short shortValue() {
		return (short) (value / 10000);
	}

	final public String toString() {
		return format(value, 10, 4);
	}

	// 以 size 位小数格式化定点数，并去掉小数末尾的0
	private static final String format(long i, int radix, int size) {
		int width = 66;
		int sign = 1;
		int pos = width; //66
		// Non-negative input is negated so digits come from a value of at most zero; this keeps
		// Long.MIN_VALUE, which has no positive counterpart, from overflowing.
		sign = (i < 0) ? 1 : 0;
		i = (sign == 0 ? -i : i);
		char buf[] = new char[pos];
		int size1 = pos - size - 1, size2 = pos - 1;
		for (; i <= -radix; i /= radix) {
			buf[size2--] = DIGITS[(int) (-(i % radix))];
			if (size2 == size1) {
				buf[size2--] = '.';
			}
		}
		buf[size2] = DIGITS[(int) (-i)];
		// Runs when the value has no integer digit; for 5 it pads with zeros to ".0005" and adds a
		// leading 0.
		if (size2 > size1 && i != 0) {
			size2--;
			while (size2 > size1) {
				buf[size2] = '0';
				size2--;
			}
			buf[size2--] = '.';
			buf[size2] = '0';
		}
		if (sign != 0) {
			buf[--size2] = '-';
		}
		// Trims trailing fractional zeros only when a point was written; if every fractional digit
		// is 0, the point is dropped too.
		if (size2 < size1) {
			pos--;
			for (; pos > size1 && buf[pos] == '0'; pos--);
			if (pos != size1) {
				pos++;
			}
		}
		return new String(buf, size2, pos - size2);
	}

	/**
	 * @param out
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(value);
	}

	/**
	 * Only the first radix entries are used, and toString passes radix 10.
	 */
	static final char DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
			'w', 'x', 'y', 'z' };

}
