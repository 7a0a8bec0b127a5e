package com.dorlafen.global;

/**
 * Copies, searches and comparisons of arrays.
 */
public final class ByteArrayUtil {
	private ByteArrayUtil() {
	}

	/**
	 * A copy of the array one longer, with value at its end.
	 */
	public static int[] appendInt(int[] source, int value) {
		int[] result = new int[source.length + 1];
		System.arraycopy(source, 0, result, 0, source.length);
		result[source.length] = value;
		return result;
	}

	/**
	 * The bytes from (inclusive) to to (exclusive), padded with zeros past the source's end.
	 */
	public static byte[] copyOfRange(byte[] source, int from, int to) {
		byte[] result = new byte[to - from];
		System.arraycopy(source, from, result, 0, Math.min(source.length - from, result.length));
		return result;
	}

	/**
	 * A shallow copy of the array, or null for null.
	 */
	public static Object[] copy(Object[] source) {
		return source == null ? null : (Object[]) source.clone();
	}

	/**
	 * A copy of the bytes, or null for null.
	 */
	public static byte[] copy(byte[] source) {
		return source == null ? null : (byte[]) source.clone();
	}

	/**
	 * True when both are null, or hold the same bytes.
	 */
	public static boolean areEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * The chars from offset, length of them.
	 */
	public static char[] copyRange(char[] source, int offset, int length) {
		char[] result = new char[length];
		System.arraycopy(source, offset, result, 0, length);
		return result;
	}
}
