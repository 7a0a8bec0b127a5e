package com.valsalia.global;

import java.util.Arrays;

/**
 * Array helpers of the drivers. Byte comparisons are unsigned.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	public static void sort(int[] values) {
		Arrays.sort(values);
	}

	/** Sorts byte arrays in unsigned lexicographic order. */
	public static void sort(byte[][] values) {
		Arrays.sort(values, (x, y) -> compare(x, 0, x.length, y, 0, y.length));
	}

	public static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value)
				return i;
		}
		return -1;
	}

	public static int indexOf(Object[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (value.equals(values[i]))
				return i;
		}
		return -1;
	}

	/** Position of the first b in data[offset, offset+length), or -1. */
	public static int indexOf(byte[] data, int offset, int length, byte b) {
		for (int i = offset; i < offset + length && i < data.length; i++) {
			if (data[i] == b)
				return i;
		}
		return -1;
	}

	public static void clear(byte[] data) {
		Arrays.fill(data, (byte) 0);
	}

	public static void clear(byte[] data, int offset, int length) {
		Arrays.fill(data, offset, offset + length, (byte) 0);
	}

	/** Unsigned comparison of two byte ranges; a shorter equal prefix sorts first. */
	public static int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
		int n = Math.min(aLength, bLength);
		for (int i = 0; i < n; i++) {
			int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
			if (d != 0)
				return d;
		}
		return aLength - bLength;
	}

	/**
	 * Compares data[offset, offset+length) with the first length bytes of key; Integer.MAX_VALUE
	 * when there is no key to compare with.
	 */
	public static int compareKey(byte[] data, int offset, int length, byte[] key) {
		if (key == null)
			return Integer.MAX_VALUE;
		return compare(data, offset, length, key, 0, Math.min(length, key.length));
	}

	public static Object[] copy(Object[] values) {
		return values.clone();
	}

	public static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}

	/** Copies all of src into dst at offset. */
	public static void putBytes(byte[] src, byte[] dst, int offset) {
		if (src != null)
			System.arraycopy(src, 0, dst, offset, src.length);
	}

	/** A new array of newLength holding data[offset, offset+length). */
	public static byte[] resize(byte[] data, int offset, int length, int newLength) {
		byte[] r = new byte[newLength];
		System.arraycopy(data, offset, r, 0, Math.min(length, newLength));
		return r;
	}

	public static int[] resize(int[] data, int offset, int length, int newLength) {
		int[] r = new int[newLength];
		System.arraycopy(data, offset, r, 0, Math.min(length, newLength));
		return r;
	}

	public static Object[] resize(Object[] data, int offset, int length, int newLength) {
		Object[] r = new Object[newLength];
		System.arraycopy(data, offset, r, 0, Math.min(length, newLength));
		return r;
	}

	/** The bytes from offset up to the first stop byte, reading at most length bytes. */
	public static byte[] extractUntil(byte[] data, int offset, int length, byte stop) {
		int end = offset;
		int max = Math.min(data.length, offset + length);
		while (end < max && data[end] != stop)
			end++;
		return subArray(data, offset, end - offset);
	}

	public static byte[] subArray(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public static byte[] duplicate(byte[] data) {
		return data.clone();
	}

	/** Number of elements in an array of arrays, counting into each inner array. */
	public static int count(Object[] sets) {
		int n = 0;
		for (Object set : sets) {
			n += set instanceof Object[] ? ((Object[]) set).length : (set == null ? 0 : 1);
		}
		return n;
	}

	public static String toHex(byte[] data) {
		if (data == null)
			return "null";
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return sb.toString();
	}

	/** The key bytes as a value that an expression can compare: their text in ISO-8859-1. */
	public static Object toValue(byte[] data, int offset, int length) {
		int end = offset;
		while (end < offset + length && data[end] != 0)
			end++;
		return new String(data, offset, end - offset, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static String[] truncate(String[] values, int length) {
		return Arrays.copyOf(values, length);
	}
}
