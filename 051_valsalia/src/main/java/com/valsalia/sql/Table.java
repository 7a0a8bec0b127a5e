package com.valsalia.sql;

/**
 * One record of a table held for evaluating its index and default expressions: the record's
 * bytes in a single-row RowSet and its number. Column cursors created over it read this record.
 */
public class Table extends Connection {
	public final RowSet rows;
	public int recordNumber;

	public Table(BaseTable table) {
		rows = new RowSet(1, table.getPendingCount(), table.getEntryCount());
	}

	/** Holds the record recordNumber whose bytes start at offset in data. */
	public void setRecord(int recordNumber, byte[] data, int offset) {
		this.recordNumber = recordNumber;
		System.arraycopy(data, offset, rows.data, 0, rows.rowLength);
	}
}
