package com.valsalia.global;

/**
 * Searches in parts of arrays.
 */
public final class ArraySearch {
	private ArraySearch() {
	}

	/** The index of the first c in chars[offset, offset+length), or -1. */
	public static int indexOf(char[] chars, int offset, int length, char c) {
		int end = Math.min(chars.length, offset + length);
		for (int i = offset; i < end; i++)
			if (chars[i] == c)
				return i;
		return -1;
	}

	/** The index of the first b in bytes[offset, offset+length), or -1. */
	public static int indexOf(byte[] bytes, int offset, int length, byte b) {
		int end = Math.min(bytes.length, offset + length);
		for (int i = offset; i < end; i++)
			if (bytes[i] == b)
				return i;
		return -1;
	}
}
