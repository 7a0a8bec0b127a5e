package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;

/**
 * The row IndexedCursor works an index key out of for a table whose rows are objects (a TableBase,
 * or the one behind an ArrayWrapper): the last row put (putRow), its columns read as the table
 * reads them (TableBase.evalColumn).
 */
class ObjectRowHandler implements ResultReader {
	private final TableBase table;
	private int recordNo;
	private Object[] row;

	ObjectRowHandler(TableBase table) {
		this.table = table;
	}

	void putRow(int recordNo, Object[] row) {
		this.recordNo = recordNo;
		this.row = row;
	}

	@Override
	public Object readValue(ColumnDescriptor column, int mode, String encoding) throws SQLException {
		return row == null ? null : table.evalColumn(row, column, mode, encoding);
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
