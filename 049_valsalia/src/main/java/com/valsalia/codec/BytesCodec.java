package com.valsalia.codec;

import java.math.BigDecimal;

/**
 * Byte forms of the values the tables keep in fixed-width records, written from the column
 * values (text, XML) and the record buffers that call it.
 */
public final class BytesCodec {
	private BytesCodec() {
	}

	/**
	 * A decimal as its plain text right-aligned in length bytes, space-filled; a null value is a
	 * blank field. Null when the text does not fit the length (the callers' overflow).
	 */
	public static byte[] encodeNumber(BigDecimal value, int length) {
		byte[] b = new byte[length];
		java.util.Arrays.fill(b, (byte) ' ');
		if (value == null)
			return b;
		byte[] text = value.toPlainString().getBytes();
		if (text.length > length)
			return null;
		System.arraycopy(text, 0, b, length - text.length, text.length);
		return b;
	}

	/** Moves length bytes of data from offset from to offset to, overlapping ranges included. */
	public static void move(byte[] data, int from, int to, int length) {
		System.arraycopy(data, from, data, to, length);
	}

	/** A double's IEEE bits as 8 bytes, highest first. */
	public static byte[] encodeDouble(double d) {
		long bits = Double.doubleToLongBits(d);
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--, bits >>>= 8)
			b[i] = (byte) bits;
		return b;
	}
}
