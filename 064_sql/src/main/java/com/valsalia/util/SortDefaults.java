package com.valsalia.util;

/**
 * Sort orders of the external sorter: one entry a key part, 1 ascending and -1 descending.
 */
public final class SortDefaults {
	/** One key part, ascending. */
	public static final int[] DEFAULT_ORDER = { 1 };

	private SortDefaults() {
	}
}
