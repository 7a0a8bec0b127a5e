package com.valsalia.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Text, BCD and double fields of the Paradox records.
 */
public final class NumberCodec {
	private NumberCodec() {
	}

	/**
	 * The text of length bytes at position, up to the first stop byte, with trailing bytes equal to
	 * pad removed; read in ISO-8859-1, which keeps every byte.
	 */
	public static String readString(byte[] data, int position, int length, byte stop, int pad) {
		int end = position;
		while (end < position + length && data[end] != stop)
			end++;
		while (end > position && (data[end - 1] & 0xff) == pad)
			end--;
		return new String(data, position, end - position, StandardCharsets.ISO_8859_1);
	}

	/**
	 * A BCD field: bit 7 of its first byte is set for a positive number (a negative one has every
	 * bit inverted) and the 32 digits that follow hold the number with scale decimals.
	 */
	public static BigDecimal readBcd(byte[] data, int position, int length, int scale) {
		boolean positive = (data[position] & 0x80) != 0;
		StringBuilder digits = new StringBuilder(32);
		for (int i = 1; i < length; i++) {
			int b = data[position + i] & 0xff;
			if (!positive)
				b ^= 0xff;
			digits.append((char) ('0' + ((b >> 4) & 15))).append((char) ('0' + (b & 15)));
		}
		BigDecimal v = new BigDecimal(new BigInteger(digits.toString()), scale);
		return positive ? v : v.negate();
	}

	/** The 17 BCD bytes of value with scale decimals, as readBcd reads them. */
	public static byte[] writeBcd(String value, int scale) {
		BigDecimal v = new BigDecimal(value).setScale(scale, java.math.RoundingMode.HALF_EVEN);
		String digits = v.unscaledValue().abs().toString();
		while (digits.length() < 32)
			digits = "0" + digits;
		byte[] b = new byte[17];
		b[0] = (byte) (0x80 | (scale & 0x3f));
		for (int i = 0; i < 16; i++)
			b[i + 1] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
		if (v.signum() < 0) {
			for (int i = 0; i < b.length; i++)
				b[i] ^= 0xff;
		}
		return b;
	}

	/** The bits of a double, most significant byte first. */
	public static byte[] toBytes(double value) {
		long bits = Double.doubleToLongBits(value);
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--, bits >>>= 8)
			b[i] = (byte) bits;
		return b;
	}
}
