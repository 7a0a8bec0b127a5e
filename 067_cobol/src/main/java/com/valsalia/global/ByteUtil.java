package com.valsalia.global;

/**
 * Big-endian ints of the header of an indexed file.
 */
public final class ByteUtil {
	private ByteUtil() {
	}

	public static int readInt(byte[] buf, int off, int len) {
		return BinaryCodec.getInt(buf, off, len);
	}

	public static void writeInt(int value, byte[] buf, int off, int len) {
		BinaryCodec.putInt(value, buf, off, len);
	}
}
