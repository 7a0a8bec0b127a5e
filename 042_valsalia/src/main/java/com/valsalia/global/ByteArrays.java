package com.valsalia.global;

import java.util.Arrays;

/**
 * Operations on encoded keys as byte arrays. Written from its callers (AbstractTable cuts prefix
 * bounds to length and sorts the bound pairs of an IN list).
 */
public final class ByteArrays {
	private ByteArrays() {
	}

	/** The bytes of a from from up to to. */
	public static byte[] subarray(byte[] a, int from, int to) {
		return Arrays.copyOfRange(a, from, to);
	}

	/**
	 * Sorts keys[from, to) in the unsigned byte order of encoded keys, moving values[i] with
	 * keys[i]; a null key sorts first. The keys are already encoded for their collation, so the
	 * encoding that the callers pass changes nothing here.
	 */
	public static void sort(byte[][] keys, byte[][] values, int from, int to, String encoding) {
		for (int i = from + 1; i < to; i++) {
			byte[] key = keys[i];
			byte[] value = values[i];
			int j = i - 1;
			while (j >= from && compare(keys[j], key) > 0) {
				keys[j + 1] = keys[j];
				values[j + 1] = values[j];
				j--;
			}
			keys[j + 1] = key;
			values[j + 1] = value;
		}
	}

	private static int compare(byte[] a, byte[] b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		return Arrays.compareUnsigned(a, b);
	}
}
