package com.valsalia.cursor;

import java.util.Arrays;

/**
 * The {column slot, condition index} pairs a join plan records for the conditions that are checked
 * on their own table's rows, as ColumnKeys.buildAssignments marks them and ParamBinding reads them
 * back (refs).
 */
public class ReferenceTracker {
	private int[][] pairs;
	private int count;

	public ReferenceTracker(int capacity) {
		pairs = new int[Math.max(capacity, 1)][];
	}

	public void mark(int slot, int entry) {
		if (count == pairs.length)
			pairs = Arrays.copyOf(pairs, count * 2);
		pairs[count++] = new int[] { slot, entry };
	}

	public int count() {
		return count;
	}

	public int[][] toArray() {
		return Arrays.copyOf(pairs, count);
	}
}
