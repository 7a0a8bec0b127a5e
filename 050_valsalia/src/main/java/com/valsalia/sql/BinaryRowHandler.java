package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;

/**
 * The row IndexedCursor works an index key out of for a table of fixed-length records (a
 * LockingTable, or the one behind a BlobWrapper): the last record put (putRow), its columns
 * decoded as the table decodes them (LockingTable.decodeValue).
 */
class BinaryRowHandler implements ResultReader {
	private final LockingTable table;
	private int recordNo;
	private byte[] data;
	private int offset;
	private int length;

	BinaryRowHandler(LockingTable table) {
		this.table = table;
	}

	void putRow(int recordNo, byte[] data, int offset, int length) {
		this.recordNo = recordNo;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public Object readValue(ColumnDescriptor column, int mode, String encoding) throws SQLException {
		return data == null ? null : table.decodeValue(data, offset, length, column, mode, encoding);
	}

	@Override
	public boolean hasMore() {
		return data != null;
	}

	/** The record number of the row put. */
	@Override
	public int getRowCount() {
		return recordNo;
	}
}
