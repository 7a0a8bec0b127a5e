/*
 * Groups per-statement resources (column clauses, a cache and sub-queries) and frees them in
 * release; finalize calls release with level -1.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashtable;

class ResourceHolder {
	protected AbstractRowSet2[] columnClauses;
	protected RowIndex rowIndex;
	protected IntHashtable cache;
	protected StatementContext owner;
	protected SubQuery[] subQueries;

	protected ResourceHolder(StatementContext context) {
		this.owner = context;
		this.cache = new IntHashtable(10, true);
	}

	protected void finalize() {
		release(-1);
	}

	protected void release(int level) {
		// Each group is set to null after release, so a repeated call skips it; the owner link is
		// dropped last.
		if (this.columnClauses != null) {
			ClauseUtil.releaseAll(this.columnClauses, level);
			this.columnClauses = null;
		}
		if (this.cache != null) {
			this.cache.clear();
			this.cache = null;
		}
		if (this.subQueries != null) {
			for (int i = 0; i < this.subQueries.length; i++) {
				if (this.subQueries[i] != null) {
					this.subQueries[i].release(level);
					this.subQueries[i] = null;
				}
			}
			this.subQueries = null;
		}
		this.owner = null;
	}
}
