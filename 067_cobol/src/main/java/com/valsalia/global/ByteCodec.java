package com.valsalia.global;

/**
 * Big-endian ("swapped": little-endian) ints of record descriptors.
 */
public final class ByteCodec {
	private ByteCodec() {
	}

	public static byte[] toBytes(int value) {
		byte[] b = new byte[4];
		BinaryCodec.putInt(value, b, 0, 4);
		return b;
	}

	public static byte[] toBytesSwapped(int value) {
		byte[] b = new byte[4];
		BinaryCodec.putIntLE(value, b, 0, 4);
		return b;
	}

	public static byte[] shortToBytes(short value) {
		byte[] b = new byte[2];
		BinaryCodec.putInt(value, b, 0, 2);
		return b;
	}

	public static int toInt(byte[] buf, int off, int len) {
		return BinaryCodec.getInt(buf, off, len);
	}

	public static int toIntSwapped(byte[] buf, int off, int len) {
		return BinaryCodec.getIntLE(buf, off, len);
	}

	public static void putInt(int value, byte[] buf, int off, int len) {
		BinaryCodec.putInt(value, buf, off, len);
	}
}
