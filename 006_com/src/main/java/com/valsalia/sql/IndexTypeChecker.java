package com.valsalia.sql;

/**
 * Which in-memory temporary index a kind of lookup gets (ListenerDispatcher.createHandler): kind 2,
 * a CONNECT BY's lookup by key, gets the key map UniqueIndex, as createWrapper tests the same bit
 * to give it IndexQueryRequest when the source is large; kind 1, a comparison, gets IndexScan.
 */
class IndexTypeChecker {
	private IndexTypeChecker() {
	}

	static boolean isUniqueKind(int kind) {
		return (kind & 2) != 0;
	}
}
