package com.dorlafen.global;

/**
 * Numbers in byte arrays, and the tables the lexers and parsers are packed in.
 */
public final class ByteUtils {
	private ByteUtils() {
	}

	/**
	 * Writes the low length bytes of value at offset, least significant byte first.
	 */
	public static void writeInt(long value, byte[] b, int offset, int length) {
		for (int i = 0; i < length; i++) {
			b[offset + i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * The tables a lexer or parser is packed in. This release's packed strings are empty: an empty
	 * string gives one table with no entries. Packed tables are not read.
	 */
	public static short[][] unpackShortTable(String packed) {
		if (packed.length() > 0) {
			throw new IllegalArgumentException("packed tables are not read by this release");
		}
		return new short[][] { new short[0] };
	}
}
