package com.valsalia.global;

import java.util.Arrays;

/**
 * Comparison and search of key bytes, written from the index pages' calls (their copies go to
 * ArrayUtil).
 */
public final class ByteArrays {
	private ByteArrays() {
	}

	/** Compares a[aStart, aStart+aLength) with b[bStart, bStart+bLength) as unsigned bytes. */
	public static int compareRange(byte[] a, int aStart, int aLength, byte[] b, int bStart, int bLength) {
		return Arrays.compareUnsigned(a, aStart, aStart + aLength, b, bStart, bStart + bLength);
	}

	/**
	 * Searches entries from to end (exclusive) of data, laid out as keys says, for key: the first
	 * entry whose key bytes equal it, else -(insertion point) - 1.
	 */
	public static int binarySearch(byte[] data, int from, int end, IndexedKeys keys, byte[] key) {
		int low = from;
		int high = end;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (keys.compareKeyBytes(data, keys.getOffset(mid), key) < 0)
				low = mid + 1;
			else
				high = mid;
		}
		if (low < end && keys.compareKeyBytes(data, keys.getOffset(low), key) == 0)
			return low;
		return -low - 1;
	}
}
