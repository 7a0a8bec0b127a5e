package com.valsalia.global;

/**
 * Defaults of index files: the key is one ascending part.
 */
public final class IndexDefaults {
	private IndexDefaults() {
	}

	public static final int[] keyOrder = { 0 };
}
