package com.valsalia.global;

/**
 * Little-endian numbers of the LOB files.
 */
public final class Bytes {
	private Bytes() {
	}

	public static short unsigned(byte b) {
		return (short) (b & 0xff);
	}

	public static long toLong(byte[] data, int offset, int length) {
		return ByteCodec.readLittleEndianLong(data, offset, length);
	}

	public static int toInt(byte[] data, int offset, int length) {
		return ByteCodec.readLittleEndian(data, offset, length);
	}

	public static long toUnsigned(byte[] data, int offset, int length) {
		return ByteCodec.readLittleEndianLong(data, offset, length);
	}

	public static void store(long value, byte[] data, int offset, int length) {
		ByteCodec.writeLittleEndian(value, data, offset, length);
	}

	public static void storeInt(int value, byte[] data, int offset, int length) {
		ByteCodec.writeLittleEndian(value, data, offset, length);
	}
}
