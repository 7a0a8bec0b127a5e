/*
 * Keeps one column set built by the row source's factory in loadColumnSet. Before any load
 * getColumnSet returns null, and each load replaces the held set.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.io.ConnectionSettings;

/**
 * Holds a column set that is created on load.
 */
public class HandleCache extends ColumnSetSource {

	private transient ColumnSet holder = null;

	protected HandleCache(CachingTableCursor parse, String readOnly, ConnectionSettings connectionSettings) {
		super(parse, readOnly, connectionSettings);
	}
	

	@Override
	protected ColumnSet getColumnSet() {
		return holder;
	}

	@Override
	protected void loadColumnSet(int index) throws SQLException {
		holder = rowSource.getFactory().createColumnSet(rowSource, index);
	}
}
