package com.valsalia.global;

/**
 * Big-endian numbers of file headers, and the parser tables.
 */
public final class BinaryUtil {
	private BinaryUtil() {
	}

	public static int getInt(byte[] buf, int off, int len) {
		return BinaryCodec.getInt(buf, off, len);
	}

	public static void putInt(int value, byte[] buf, int off, int len) {
		BinaryCodec.putInt(value, buf, off, len);
	}

	/**
	 * The table packed in the string. This release's parser tables are empty strings, which hold
	 * no rows.
	 */
	public static short[][] unpackTable(String packed) {
		return TableUnpacker.unpackShortTables(packed);
	}
}
