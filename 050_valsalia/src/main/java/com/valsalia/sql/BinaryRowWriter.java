package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;

/**
 * The row IndexedCursor works an index key out of for a table of keyed byte rows (a BinaryCursor,
 * or the one behind a TableResultSet): the last row put (putRow), its columns decoded as the
 * table decodes them.
 */
class BinaryRowWriter implements ResultReader {
	private final BinaryCursor table;
	private int recordNo;
	private byte[] row;

	BinaryRowWriter(BinaryCursor table) {
		this.table = table;
	}

	void putRow(int recordNo, byte[] row) {
		this.recordNo = recordNo;
		this.row = row;
	}

	@Override
	public Object readValue(ColumnDescriptor column, int mode, String encoding) throws SQLException {
		return row == null ? null : table.decodeValue(row, column, mode, encoding);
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
