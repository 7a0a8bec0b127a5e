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
	 * Deflates len bytes of data from offset and appends them to out; work holds each piece the
	 * deflater gives before it is appended.
	 */
	public static void compress(byte[] data, int offset, int len, ByteBuffer work, ByteBuffer out) {
		java.util.zip.Deflater deflater = new java.util.zip.Deflater();
		deflater.setInput(data, offset, len);
		deflater.finish();
		byte[] piece = work.ensureBuffer(4096);
		while (!deflater.finished()) {
			out.write(piece, 0, deflater.deflate(piece));
		}
		deflater.end();
	}

	/** Inflates len bytes of data from offset, as compress wrote them, and appends them to out. */
	public static void decompress(byte[] data, int offset, int len, ByteBuffer out) throws java.sql.SQLException {
		java.util.zip.Inflater inflater = new java.util.zip.Inflater();
		inflater.setInput(data, offset, len);
		byte[] piece = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(piece);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					throw ErrorFactory.create("Dirty lob data", 139264);
				out.write(piece, 0, n);
			}
		} catch (java.util.zip.DataFormatException e) {
			throw ErrorFactory.create(e, 139264);
		} finally {
			inflater.end();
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

	/**
	 * Writes the low length bytes of value at offset, most significant byte first.
	 */
	public static void putInt(int value, byte[] b, int offset, int length) {
		putLong(value, b, offset, length);
	}

	public static void putLong(long value, byte[] b, int offset, int length) {
		for (int i = 0; i < length; i++) {
			b[offset + length - 1 - i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * Writes the low length bytes of value at offset, least significant byte first.
	 */
	public static void putIntSwapped(int value, byte[] b, int offset, int length) {
		writeInt(value, b, offset, length);
	}

	/** The UTF-8 bytes of the characters. */
	public static byte[] encode(char[] chars) {
		return new String(chars).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * The four bytes of value, most significant byte first.
	 */
	public static byte[] toBytes(int value) {
		byte[] b = new byte[4];
		putInt(value, b, 0, 4);
		return b;
	}

	/**
	 * The eight bytes of value, most significant byte first.
	 */
	public static byte[] toBytes(long value) {
		byte[] b = new byte[8];
		putLong(value, b, 0, 8);
		return b;
	}

	/**
	 * The int the bytes hold, most significant byte first; of more than four bytes the last four
	 * count, so the bytes of an int or of a long both read back.
	 */
	public static int toInt(byte[] b) {
		return getInt(b, 0, b.length);
	}

	/**
	 * The int held in length bytes at offset, most significant byte first.
	 */
	public static int getInt(byte[] b, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * The int held in length bytes at offset, least significant byte first.
	 */
	public static int getIntSwapped(byte[] b, int offset, int length) {
		int value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * The long held in length bytes at offset, least significant byte first (as writeInt writes it).
	 */
	public static long readLong(byte[] b, int offset, int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * The byte read as an unsigned number, 0 to 255.
	 */
	public static short unsigned(byte b) {
		return (short) (b & 0xff);
	}
}
