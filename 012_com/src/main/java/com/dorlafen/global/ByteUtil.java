package com.dorlafen.global;

/**
 * Numbers to bytes and back, big-endian.
 */
public final class ByteUtil {
	private ByteUtil() {
	}

	/**
	 * The eight bytes of the value.
	 */
	public static byte[] toBytes(long value) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) value;
			value >>>= 8;
		}
		return b;
	}

	/**
	 * The length bytes at offset read as a signed int (up to 4 bytes; a shorter run is sign
	 * extended from its first byte).
	 */
	public static int readInt(byte[] b, int offset, int length) {
		return (int) readLong(b, offset, length);
	}

	/**
	 * The length bytes at offset read as a signed long (up to 8 bytes; a shorter run is sign
	 * extended from its first byte).
	 */
	public static long readLong(byte[] b, int offset, int length) {
		if (length == 0) {
			return 0;
		}
		long v = b[offset];
		for (int i = 1; i < length; i++) {
			v = (v << 8) | (b[offset + i] & 0xFF);
		}
		return v;
	}
}
