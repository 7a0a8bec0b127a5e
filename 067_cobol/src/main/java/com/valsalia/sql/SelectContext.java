package com.valsalia.sql;

import com.valsalia.sql.common.ColumnContext;

/**
 * A query on one table: it owns the column readers it asks the table for.
 */
public class SelectContext extends ColumnContext implements CursorOwner {
	public SelectContext(String tableName) {
		super(tableName);
	}
}
