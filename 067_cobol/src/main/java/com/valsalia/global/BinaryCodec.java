package com.valsalia.global;

/**
 * Binary numbers of COBOL fields. Reads of len bytes give the unsigned value below the full width
 * (callers sign-extend) and the raw value at the full width.
 */
public final class BinaryCodec {
	private BinaryCodec() {
	}

	public static long getLong(byte[] buf, int off, int len) {
		long v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (buf[off + i] & 0xFF);
		return v;
	}

	public static long getLongLE(byte[] buf, int off, int len) {
		long v = 0;
		for (int i = len - 1; i >= 0; i--)
			v = (v << 8) | (buf[off + i] & 0xFF);
		return v;
	}

	public static int getInt(byte[] buf, int off, int len) {
		return (int) getLong(buf, off, len);
	}

	public static int getIntLE(byte[] buf, int off, int len) {
		return (int) getLongLE(buf, off, len);
	}

	public static void putLong(long value, byte[] buf, int off, int len) {
		for (int i = len - 1; i >= 0; i--) {
			buf[off + i] = (byte) value;
			value >>>= 8;
		}
	}

	public static void putInt(int value, byte[] buf, int off, int len) {
		putLong(value, buf, off, len);
	}

	public static void putIntLE(int value, byte[] buf, int off, int len) {
		for (int i = 0; i < len; i++) {
			buf[off + i] = (byte) value;
			value >>>= 8;
		}
	}

	public static void putDouble(double value, byte[] buf, int off, int len) {
		putLong(Double.doubleToLongBits(value), buf, off, len);
	}

	public static void putDoubleLE(double value, byte[] buf, int off, int len) {
		long bits = Double.doubleToLongBits(value);
		for (int i = 0; i < len; i++) {
			buf[off + i] = (byte) bits;
			bits >>>= 8;
		}
	}
}
