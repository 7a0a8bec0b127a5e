package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.IntArrayList;

/**
 * Helpers over a statement's clauses (missing from the first commit, written from its callers):
 * IndexExpressionBuilder packs the keys of the terms an index plan covers into the plan's key, one
 * bit a term's key; a statement's resources release the row sets of its FROM clause, each at the
 * level given, a failure to release one not stopping the rest, its slot cleared.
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

	protected static void releaseAll(AbstractRowSet2[] clauses, int level) {
		if (clauses == null)
			return;
		for (int i = 0; i < clauses.length; i++) {
			if (clauses[i] != null) {
				try {
					clauses[i].releaseResources(level);
				} catch (SQLException ignored) {
				}
				clauses[i] = null;
			}
		}
	}
}
