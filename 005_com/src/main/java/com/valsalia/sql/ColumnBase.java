package com.valsalia.sql;

/**
 * A value kept for a column of a keyed table (BaseTable).
 */
abstract class ColumnBase {
	protected final BaseTable table;
	protected Object value;

	protected ColumnBase(BaseTable table) {
		this.table = table;
	}
}
