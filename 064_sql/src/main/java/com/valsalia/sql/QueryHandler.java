package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The row being indexed of a query's result: its record bytes, or its values as the query's
 * cursor holds them.
 */
public class QueryHandler extends ResultHandler {
	private final Query query;
	private byte[] bytes;

	public QueryHandler(Query query) {
		this.query = query;
	}

	public void putBytes(int row, byte[] bytes) {
		this.row = row;
		this.bytes = bytes;
		values = new Object[] { bytes };
	}

	public void putCursor(int rowId, RowCursor cursor) throws SQLException {
		this.row = rowId;
		values = query.getValues(cursor);
	}

	protected int columnOf(String name) throws SQLException {
		return query.findColumn(name);
	}
}
