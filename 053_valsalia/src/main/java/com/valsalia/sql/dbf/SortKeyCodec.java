package com.valsalia.sql.dbf;

/**
 * The keys of a collation DbfColumn holds as no translation table (its table Boolean.TRUE, code
 * 2): toSortKey makes a key of a value's bytes, fromSortKey gives the bytes back. No weights of
 * such a collation are in this release and codec.Collations.readCollation refuses it, so the keys are
 * the bytes in MACHINE order, capacity bytes at the most, their trailing spaces kept.
 */
final class SortKeyCodec {

	private SortKeyCodec() {
	}

	static byte[] toSortKey(byte[] data, int capacity) {
		return data.length <= capacity ? data : java.util.Arrays.copyOf(data, capacity);
	}

	static byte[] fromSortKey(byte[] key) {
		return key;
	}
}
