package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;

/**
 * What one execution hands down besides the statement (missing from the first commit, written from
 * its callers): the generated keys JdbcStatement asks for (Boolean.TRUE, the key columns' indexes
 * or names, or null), the first and last parameter row of a batch (null for one run), the update
 * count of each run, and the keys an insert gives back, one row each under rowIdColumn.
 */
public class BindParams {
	protected Object keyColumns;
	protected int[] range;
	protected int[] updateCounts;
	public ObjectArrayList rows;
	public ColumnDescriptor rowIdColumn;

	public BindParams() {
	}

	public BindParams(Object keyColumns) {
		this.keyColumns = keyColumns;
	}

	/** Whether an insert should hand back the numbers of the rows it adds. */
	public static boolean needsRowId(BindParams params) {
		return params != null && params.keyColumns != null;
	}

	protected ResultSet getGeneratedKeys() {
		return new MemoryResultSet(new ColumnDescriptor[] { rowIdColumn }, rows, null);
	}
}
