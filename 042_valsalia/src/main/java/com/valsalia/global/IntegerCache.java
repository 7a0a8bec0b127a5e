package com.valsalia.global;

/**
 * Boxed ints, shared for the small values. Written from its callers (ColumnMetadataQuery).
 */
public final class IntegerCache {
	private IntegerCache() {
	}

	public static Integer valueOf(int value) {
		return Integer.valueOf(value);
	}
}
