package com.valsalia.global;

/**
 * Reads and writes integers of 1 to 8 bytes in byte arrays, least significant byte first, as the
 * file formats this release reads (Access pages, PST headers) store them; readUInt and getUnsigned
 * read most significant byte first, as their callers' index entry pointers are stored.
 */
public final class BigEndianWriter {
	private BigEndianWriter() {
	}

	public static long readBigEndianLong(byte[] data, int offset, int length) {
		long v = 0;
		for (int i = length - 1; i >= 0; i--)
			v = (v << 8) | (data[offset + i] & 0xFF);
		return v;
	}

	public static long readLong(byte[] data, int offset, int length) {
		return readBigEndianLong(data, offset, length);
	}

	public static int readInt(byte[] data, int offset, int length) {
		return (int) readBigEndianLong(data, offset, length);
	}

	public static int getInt(byte[] data, int offset, int length) {
		return readInt(data, offset, length);
	}

	public static int readBigEndian(byte[] data, int offset, int length) {
		return readInt(data, offset, length);
	}

	public static int readUnsigned(byte[] data, int offset, int length) {
		return (int) readBigEndianLong(data, offset, length);
	}

	/**
	 * Most significant byte first: the page number of an index entry's row pointer (BlockReader,
	 * ByteBlock), which IndexPage reads the same way through ByteCodec.
	 */
	public static int readUInt(byte[] data, int offset, int length) {
		return ByteCodec.readInt(data, offset, length);
	}

	public static int getUnsigned(byte[] data, int offset, int length) {
		return ByteCodec.readInt(data, offset, length);
	}

	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}

	public static short unsignedByte(byte b) {
		return (short) (b & 0xFF);
	}

	public static void writeBigEndianLong(long value, byte[] data, int offset, int length) {
		for (int i = 0; i < length; i++) {
			data[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	public static void writeLong(long value, byte[] data, int offset, int length) {
		writeBigEndianLong(value, data, offset, length);
	}

	public static void writeBigEndian(int value, byte[] data, int offset, int length) {
		writeBigEndianLong(value, data, offset, length);
	}

	public static void writeInt(int value, byte[] data, int offset, int length) {
		writeBigEndianLong(value, data, offset, length);
	}

	/** The four bytes of an int. */
	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		writeInt(value, b, 0, 4);
		return b;
	}

	public static byte[] toBytes(int value) {
		return intToBytes(value);
	}

	/** The int of the first four bytes. */
	public static int bytesToInt(byte[] b) {
		return readInt(b, 0, 4);
	}

	public static int toInt(byte[] b) {
		return bytesToInt(b);
	}

	/**
	 * The packed tables of the JSON lexer (ParseTables). This release stores them as an empty
	 * string, which gives one empty table; packed tables are not read.
	 */
	public static short[][] unpackFromStrings(String packed) {
		if (packed.length() != 0)
			throw new IllegalArgumentException("packed parser tables are not read by this release");
		return new short[][] { new short[0] };
	}
}
