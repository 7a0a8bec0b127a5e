package com.valsalia.global;

/**
 * Little-endian numbers of the table file headers.
 */
public final class BytesUtil {
	private BytesUtil() {
	}

	public static int getInt(byte[] data, int offset, int length) {
		return ByteCodec.readLittleEndian(data, offset, length);
	}

	public static void putInt(int value, byte[] data, int offset, int length) {
		ByteCodec.writeLittleEndian(value, data, offset, length);
	}

	public static short unsignedByte(byte b) {
		return (short) (b & 0xff);
	}
}
