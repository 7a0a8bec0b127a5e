package com.valsalia.global;

/**
 * Numbers in byte arrays: readInt reads the little-endian order of the Access files, readIntBE
 * and the int forms the high byte first.
 */
public final class ByteCodec {
	private ByteCodec() {
	}

	public static int toUnsigned(byte b) {
		return b & 0xff;
	}

	/** Reads len bytes at offset, the low byte first. */
	public static int readInt(byte[] data, int offset, int len) {
		int value = 0;
		for (int i = len - 1; i >= 0; i--)
			value = (value << 8) | (data[offset + i] & 0xff);
		return value;
	}

	/** Reads len bytes at offset, the high byte first. */
	public static int readIntBE(byte[] data, int offset, int len) {
		int value = 0;
		for (int i = 0; i < len; i++)
			value = (value << 8) | (data[offset + i] & 0xff);
		return value;
	}

	public static byte[] toBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** The eight bytes of a long, the high byte first; toInt of them gives its low 32 bits. */
	public static byte[] toBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--, value >>>= 8)
			bytes[i] = (byte) value;
		return bytes;
	}

	public static int toInt(byte[] data) {
		return readIntBE(data, 0, data.length);
	}
}
