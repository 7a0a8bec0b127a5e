package com.valsalia.util;

/**
 * Numbers in byte arrays. Paradox headers, block links and LOB files hold little-endian numbers;
 * field values and index entries hold big-endian ones.
 */
public final class Bytes {
	private Bytes() {
	}

	/** Little-endian number of length bytes; under 4 bytes it is unsigned. */
	public static int readInt(byte[] b, int offset, int length) {
		int v = 0;
		for (int i = length - 1; i >= 0; i--) {
			v = (v << 8) | (b[offset + i] & 0xff);
		}
		return v;
	}

	public static void writeInt(int value, byte[] b, int offset, int length) {
		writeLong(value, b, offset, length);
	}

	public static void writeLong(long value, byte[] b, int offset, int length) {
		for (int i = 0; i < length; i++) {
			b[offset + i] = (byte) (value >> (8 * i));
		}
	}

	public static short toUnsigned(byte b) {
		return (short) (b & 0xff);
	}

	/** Little-endian two bytes of value. */
	public static byte[] shortBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/** Big-endian number of length bytes; under 4 bytes it is unsigned. */
	public static int readBigEndian(byte[] b, int offset, int length) {
		int v = 0;
		for (int i = 0; i < length; i++) {
			v = (v << 8) | (b[offset + i] & 0xff);
		}
		return v;
	}

	/** Big-endian signed short. */
	public static short readShortBigEndian(byte[] b, int offset, int length) {
		return (short) readBigEndian(b, offset, length);
	}

	public static long readLongBigEndian(byte[] b, int offset, int length) {
		long v = 0;
		for (int i = 0; i < length; i++) {
			v = (v << 8) | (b[offset + i] & 0xff);
		}
		return v;
	}

	public static void writeBigEndian(long value, byte[] b, int offset, int length) {
		for (int i = length - 1; i >= 0; i--) {
			b[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		writeBigEndian(value, b, 0, 4);
		return b;
	}

	public static byte[] shortToBytes(short value) {
		byte[] b = new byte[2];
		writeBigEndian(value, b, 0, 2);
		return b;
	}

	public static byte[] longToBytes(long value) {
		byte[] b = new byte[8];
		writeBigEndian(value, b, 0, 8);
		return b;
	}
}
