package com.valsalia.data;

import java.math.BigDecimal;

/**
 * Field values as Paradox stores them: BCD numbers, IEEE doubles and zero-terminated text.
 * A BCD value is a sign byte (bit 7 set for positive numbers, the scale in the low 6 bits)
 * followed by packed decimal digits, the last scale digits after the point; a negative value
 * has all its bytes inverted.
 */
public final class BinaryCodec {
	private BinaryCodec() {
	}

	/** The BCD number in length bytes at offset, or null when they are all zero. */
	public static BigDecimal readDecimal(byte[] data, int offset, int length, int scale) {
		boolean empty = true;
		for (int i = 0; i < length; i++) {
			if (data[offset + i] != 0) {
				empty = false;
				break;
			}
		}
		if (empty) {
			return null;
		}
		boolean negative = (data[offset] & 0x80) == 0;
		StringBuilder digits = new StringBuilder(2 * length);
		for (int i = 1; i < length; i++) {
			int b = data[offset + i] & 0xff;
			if (negative) {
				b = ~b & 0xff;
			}
			digits.append((char) ('0' + Math.min(b >> 4, 9))).append((char) ('0' + Math.min(b & 15, 9)));
		}
		BigDecimal v = new BigDecimal(new java.math.BigInteger(digits.toString()), Math.max(scale, 0));
		return negative ? v.negate() : v;
	}

	/** The BCD bytes of a decimal number in text, with scale digits after the point. */
	public static byte[] encodeDecimal(String number, int scale) {
		BigDecimal v = new BigDecimal(number).setScale(Math.max(scale, 0), java.math.RoundingMode.HALF_EVEN);
		boolean negative = v.signum() < 0;
		String digits = v.abs().unscaledValue().toString();
		int length = 17;
		byte[] b = new byte[length];
		int nibbles = 2 * (length - 1);
		if (digits.length() > nibbles) {
			digits = digits.substring(digits.length() - nibbles);
		}
		while (digits.length() < nibbles) {
			digits = "0" + digits;
		}
		b[0] = (byte) (0x80 | (Math.max(scale, 0) & 0x3f));
		for (int i = 1; i < length; i++) {
			b[i] = (byte) (((digits.charAt(2 * i - 2) - '0') << 4) | (digits.charAt(2 * i - 1) - '0'));
		}
		if (negative) {
			for (int i = 0; i < length; i++) {
				b[i] = (byte) ~b[i];
			}
		}
		return b;
	}

	/** The big-endian IEEE bytes of a double. */
	public static byte[] encodeDouble(double value) {
		long bits = Double.doubleToLongBits(value);
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) bits;
			bits >>= 8;
		}
		return b;
	}

	/**
	 * The bytes at offset up to the terminator or length bytes, without the trailing pad bytes.
	 */
	public static byte[] trim(byte[] data, int offset, int length, byte terminator, int pad) {
		int end = offset;
		while (end < offset + length && data[end] != terminator) {
			end++;
		}
		while (end > offset && data[end - 1] == (byte) pad) {
			end--;
		}
		byte[] r = new byte[end - offset];
		System.arraycopy(data, offset, r, 0, r.length);
		return r;
	}
}
