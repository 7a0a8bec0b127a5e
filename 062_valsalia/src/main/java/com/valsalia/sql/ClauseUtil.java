package com.valsalia.sql;

import com.valsalia.global.IntArrayList;

/**
 * Helpers over a statement's clauses (missing from the first commit, written from its callers):
 * IndexExpressionBuilder packs the keys of the terms an index plan covers into the plan's key, one
 * bit a term's key.
 */
final class ClauseUtil {
	private ClauseUtil() {
	}

	protected static int pack(IntArrayList keys) {
		int packed = 0;
		for (int i = 0; i < keys.getSize(); i++) {
			packed |= 1 << keys.get(i);
		}
		return packed;
	}
}
