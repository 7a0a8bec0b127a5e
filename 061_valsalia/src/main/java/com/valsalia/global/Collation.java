package com.valsalia.global;

/**
 * The byte order index keys are sorted in (in no file), written from SharedTextTable.reindex, which
 * hands it to the sorter: a byte's place in the order, here the bytes' own order, as the index
 * files compare keys byte by byte.
 */
public final class Collation {
	public static final int[] ORDER = new int[256];

	static {
		for (int i = 0; i < 256; i++)
			ORDER[i] = i;
	}

	private Collation() {
	}
}
