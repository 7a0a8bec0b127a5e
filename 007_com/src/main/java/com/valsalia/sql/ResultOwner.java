package com.valsalia.sql;

/**
 * What a subquery's sorted result keeps to build its cursor when it is first read: the row filter
 * and the column store that CursorUtil.rebuildResult takes (CursorUtil builds it in place of
 * building the cursor at once).
 */
class ResultOwner {
	protected final ColumnFilter statement;
	protected final ColumnStore columns;

	protected ResultOwner(ColumnFilter statement, ColumnStore columns) {
		this.statement = statement;
		this.columns = columns;
	}
}
