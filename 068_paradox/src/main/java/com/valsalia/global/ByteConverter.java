package com.valsalia.global;

/**
 * Field and key bytes of the Paradox files, which are big-endian (readInt, readShort, readLong,
 * write, writeInt, toIntBytes, toLongBytes); and the little-endian numbers of the LOB and lock
 * files and of block links (getInt, putInt, putLong, readNumber, toShortBytes).
 */
public final class ByteConverter {
	private ByteConverter() {
	}

	public static int readInt(byte[] data, int offset, int length) {
		return ByteCodec.readBigEndian(data, offset, length);
	}

	public static short readShort(byte[] data, int offset, int length) {
		return (short) ByteCodec.readBigEndian(data, offset, length);
	}

	public static long readLong(byte[] data, int offset, int length) {
		return ByteCodec.readBigEndianLong(data, offset, length);
	}

	public static void write(int value, byte[] data, int offset, int length) {
		ByteCodec.writeBigEndian(value, data, offset, length);
	}

	public static void writeInt(int value, byte[] data, int offset, int length) {
		ByteCodec.writeBigEndian(value, data, offset, length);
	}

	public static byte[] toIntBytes(int value) {
		byte[] b = new byte[4];
		ByteCodec.writeBigEndian(value, b, 0, 4);
		return b;
	}

	public static byte[] toLongBytes(long value) {
		byte[] b = new byte[8];
		ByteCodec.writeBigEndian(value, b, 0, 8);
		return b;
	}

	public static int getInt(byte[] data, int offset, int length) {
		return ByteCodec.readLittleEndian(data, offset, length);
	}

	public static void putInt(int value, byte[] data, int offset, int length) {
		ByteCodec.writeLittleEndian(value, data, offset, length);
	}

	public static void putLong(long value, byte[] data, int offset, int length) {
		ByteCodec.writeLittleEndian(value, data, offset, length);
	}

	public static int readNumber(byte[] data, int offset, int length) {
		return ByteCodec.readLittleEndian(data, offset, length);
	}

	/** Two little-endian bytes, as block links are stored. */
	public static byte[] toShortBytes(int value) {
		byte[] b = new byte[2];
		ByteCodec.writeLittleEndian(value, b, 0, 2);
		return b;
	}
}
