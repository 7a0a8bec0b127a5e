package com.dorlafen.global;

/**
 * Copies, searches and comparisons of arrays.
 */
public final class ByteArrayUtil {
	private ByteArrayUtil() {
	}

	/**
	 * The bytes from (inclusive) to to (exclusive), padded with zeros past the source's end.
	 */
	public static byte[] copyOfRange(byte[] source, int from, int to) {
		byte[] result = new byte[to - from];
		System.arraycopy(source, from, result, 0, Math.min(source.length - from, result.length));
		return result;
	}
}
