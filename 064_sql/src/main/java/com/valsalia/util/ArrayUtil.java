package com.valsalia.util;

import java.util.Arrays;

/**
 * Searching, growing and sorting arrays of objects, ints and byte arrays.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	/** Position of value in array, ignoring case for strings, or -1. */
	public static int indexOf(Object[] array, Object value) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == null ? value == null
					: array[i] instanceof String && value instanceof String ? ((String) array[i]).equalsIgnoreCase((String) value)
							: array[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(int[] array, int value) {
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/** Same as indexOf: the position of value, or -1. */
	public static int search(int[] array, int value) {
		return indexOf(array, value);
	}

	public static int[] append(int[] array, int value) {
		int[] r = Arrays.copyOf(array, array.length + 1);
		r[array.length] = value;
		return r;
	}

	/** The elements of array from offset to end in an array of newLength elements. */
	public static Object[] resize(Object[] array, int offset, int end, int newLength) {
		Object[] r = new Object[newLength];
		System.arraycopy(array, offset, r, 0, Math.min(end - offset, newLength));
		return r;
	}

	public static Object[] copy(Object[] array) {
		return array.clone();
	}

	public static int countNonNull(Object[] array) {
		int n = 0;
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] != null) {
				n++;
			}
		}
		return n;
	}

	/** The first n strings. */
	public static String[] truncate(String[] array, int n) {
		return Arrays.copyOf(array, n);
	}

	/** Sorts byte arrays by their unsigned bytes. */
	public static void sort(byte[][] arrays) {
		Arrays.sort(arrays, new java.util.Comparator<byte[]>() {
			public int compare(byte[] a, byte[] b) {
				return ByteArrays.compare(a, 0, a.length, b, 0, b.length);
			}
		});
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; bytes != null && i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
		}
		return sb.toString();
	}
}
