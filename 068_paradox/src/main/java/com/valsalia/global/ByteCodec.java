package com.valsalia.global;

/**
 * Integers of 1 to 8 bytes in little- or big-endian order.
 */
public final class ByteCodec {
	private ByteCodec() {
	}

	public static long readLittleEndianLong(byte[] data, int offset, int length) {
		long v = 0;
		for (int i = length - 1; i >= 0; i--)
			v = (v << 8) | (data[offset + i] & 0xff);
		return v;
	}

	public static long readBigEndianLong(byte[] data, int offset, int length) {
		long v = 0;
		for (int i = 0; i < length; i++)
			v = (v << 8) | (data[offset + i] & 0xff);
		return v;
	}

	/** Unsigned for fewer than 4 bytes. */
	public static int readLittleEndian(byte[] data, int offset, int length) {
		return (int) readLittleEndianLong(data, offset, length);
	}

	/** Unsigned for fewer than 4 bytes. */
	public static int readBigEndian(byte[] data, int offset, int length) {
		return (int) readBigEndianLong(data, offset, length);
	}

	public static void writeLittleEndian(long value, byte[] data, int offset, int length) {
		for (int i = 0; i < length; i++, value >>= 8)
			data[offset + i] = (byte) value;
	}

	public static void writeBigEndian(long value, byte[] data, int offset, int length) {
		for (int i = length - 1; i >= 0; i--, value >>= 8)
			data[offset + i] = (byte) value;
	}
}
