/*
 * Keeps cached rows, per-row counts, their row source and column info alongside a resource handle.
 * release passes the count to the base class and to the source, then drops every reference the
 * cache holds.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnInfo;

/**
 *A result set cache
 */
class ResultCache extends ResourceHolder {

	protected transient ColumnInfo columnInfo;
	protected transient Object[][] rows;
	protected transient int[] rowCounts;
	protected transient RowSource source;

	protected ResultCache(ResourceHandle ap, int[] rowCounts, Object[][] rows, RowSource source,
			ColumnInfo columnInfo) {
		this.resource = ap;
		this.rowCounts = rowCounts;
		this.rows = rows;
		this.source = source;
		this.columnInfo = columnInfo;
	}

	@Override
	protected void release(int count) {
		super.release(count);
		this.rowCounts = null;
		this.rows = null;

		// Nulling source after releasing it makes a second release skip this step.
		if (source != null) {
			source.release(count);
			source = null;
		}

		this.columnInfo = null;
	}
}
