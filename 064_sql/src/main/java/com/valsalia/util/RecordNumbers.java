package com.valsalia.util;

/**
 * Record numbers as the 4 big-endian bytes of a row key.
 */
public final class RecordNumbers {
	private RecordNumbers() {
	}

	public static byte[] encode(int recordNumber) {
		byte[] b = new byte[4];
		Bytes.writeBigEndian(recordNumber, b, 0, 4);
		return b;
	}

	/** The record number of a key, or -1 for a key that holds none. */
	public static int decode(byte[] key) {
		if (key == null || key.length != 4) {
			return -1;
		}
		return Bytes.readBigEndian(key, 0, 4);
	}
}
