package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

/**
 * The row IndexedCursor works an index key out of for a query's result (IndexedQuery): the last
 * row put, one value a column, read by the column's position.
 */
class StatementRowHandler implements ResultReader {
	private final IndexedQuery query;
	private int recordNo;
	private Object[] row;

	StatementRowHandler(IndexedQuery query) {
		this.query = query;
	}

	void putRow(int recordNo, Object[] row) {
		this.recordNo = recordNo;
		this.row = row.clone();
	}

	@Override
	public Object readValue(ColumnDescriptor column, int mode, String encoding) {
		return row == null ? null : row[column.getIndex()];
	}

	@Override
	public boolean hasMore() {
		return row != null;
	}

	/** The record number of the row put. */
	@Override
	public int getRowCount() {
		return recordNo;
	}
}
