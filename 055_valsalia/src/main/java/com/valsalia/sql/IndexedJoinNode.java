/*
 * Result buffer that also carries a key index context and an ordinal number, both fixed at
 * construction.
 */
package com.valsalia.sql;

import com.valsalia.cache.Query;

class IndexedJoinNode extends ResultBuffer {
	protected QueryContext keyIndex;
	protected int ordinal;

	protected IndexedJoinNode(SqlStatement ss, Query qc, QueryContext ti, int ordinal) {
		super(ss, qc);
		this.keyIndex = ti;
		this.ordinal = ordinal;
	}
}
