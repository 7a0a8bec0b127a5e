package com.valsalia.collection;

/**
 * Ranges of row numbers, each from its first to its last row inclusive. A range whose first row
 * is past its last is empty.
 */
public class RangeList {
	private int[][] ranges;
	private int size;

	public RangeList(int capacity) {
		ranges = new int[Math.max(capacity, 1)][];
	}

	public int size() {
		return size;
	}

	public int[] getRange(int i) {
		if (i >= size)
			throw new ArrayIndexOutOfBoundsException(i);
		return ranges[i];
	}

	public void addRange(int first, int last) {
		if (size == ranges.length) {
			int[][] grown = new int[ranges.length << 1][];
			System.arraycopy(ranges, 0, grown, 0, size);
			ranges = grown;
		}
		ranges[size++] = new int[] { first, last };
	}

	/**
	 * Orders the ranges by their first row and joins those that overlap or touch; empty ranges
	 * stay as they are. merged[0] grows by the ranges joined away, and changed[0] tells whether
	 * any were.
	 */
	public void normalize(int[] merged, boolean[] changed) {
		java.util.Arrays.sort(ranges, 0, size, (a, b) -> Integer.compare(a[0], b[0]));
		int kept = 0;
		int last = -1;
		for (int i = 0; i < size; i++) {
			int[] r = ranges[i];
			if (r[0] <= r[1] && last >= 0 && r[0] <= ranges[last][1] + 1) {
				ranges[last][1] = Math.max(ranges[last][1], r[1]);
				merged[0]++;
				changed[0] = true;
				continue;
			}
			ranges[kept] = r;
			if (r[0] <= r[1])
				last = kept;
			kept++;
		}
		size = kept;
	}
}
