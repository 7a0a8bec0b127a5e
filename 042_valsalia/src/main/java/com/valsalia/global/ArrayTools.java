package com.valsalia.global;

/**
 * Unpacks the short tables kept as strings; the work is CodeTableLoader's.
 */
public final class ArrayTools {
	private ArrayTools() {
	}

	public static short[][] PackageArray(String packed) {
		return CodeTableLoader.loadCodeTables(packed);
	}
}
