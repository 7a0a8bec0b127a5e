package com.dorlafen.security;

/**
 * Key bytes taken from a range of an array: copied, or kept as the same array when shared.
 */
public class ByteSource {
	final byte[] bytes;

	public ByteSource(byte[] data, int offset, int length, boolean shared) {
		if (shared && offset == 0 && length == data.length) {
			bytes = data;
		} else {
			bytes = new byte[length];
			System.arraycopy(data, offset, bytes, 0, length);
		}
	}

	/**
	 * The key bytes repeated or cut to exactly size bytes; an empty key gives zero bytes.
	 */
	byte[] fit(int size) {
		byte[] key = new byte[size];
		for (int i = 0; i < size && bytes.length > 0; i++) {
			key[i] = bytes[i % bytes.length];
		}
		return key;
	}
}
