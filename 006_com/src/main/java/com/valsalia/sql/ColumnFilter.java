package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.common.CachedResultSet;

import java.sql.ResultSet;

/**
 * What a statement asked of the keys its inserts generate, and the keys it got: spec is null
 * (none asked), Boolean.TRUE (the table's generated key), the key columns' names or 1-based
 * positions, and once resolved against the table the key columns themselves. The inserted rows'
 * keys gather in values, under the column that describes them. For a batch, range is the run of
 * parameter rows to execute and indexes gets one update count per row.
 */
public class ColumnFilter {
	public Object spec;
	public ObjectArrayList values;
	public com.valsalia.sql.common.Column column;
	public int[] indexes;
	public int[] range;

	public ColumnFilter() {
	}

	public ColumnFilter(Object spec) {
		this.spec = spec;
	}

	/** Whether generated keys were asked for. */
	public static boolean isSet(ColumnFilter filter) {
		return filter != null && filter.spec != null;
	}

	/** The generated keys as a result set of the key column. */
	public ResultSet getGeneratedKeys() throws java.sql.SQLException {
		return new CachedResultSet(new com.valsalia.sql.common.Column[] { column }, values, null);
	}
}
