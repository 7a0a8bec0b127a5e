package com.valsalia.sql;

import java.sql.SQLException;

/**
 * One record of a table as a row source (in no file), written from the text table, its index
 * set and the index writer (IndexedTable), which put a record's image on it (setRow, or read, which reads it from the table) before they
 * evaluate a column default, an index key or an index filter over that record, and from the
 * cached scroll result, which does the same for a pending change. A column's value is read from
 * the image by the table, as the table reads its own records (TableBase.readValue).
 */
public class RecordRow implements RowSource {
	protected final TableBase table;
	protected int recordNumber;
	protected byte[] data;
	protected int offset;

	public RecordRow(TableBase table) {
		this.table = table;
	}

	/** Stands on the record recordNumber, whose image starts at offset in data. */
	public void setRow(int recordNumber, byte[] data, int offset) {
		this.recordNumber = recordNumber;
		this.data = data;
		this.offset = offset;
	}

	/**
	 * Reads the record recordNumber into buf at offset, as the table reads a record by number
	 * (readRecords), and stands on it; false when the table has no such record.
	 */
	public boolean read(int recordNumber, byte[] buf, int offset) throws SQLException {
		Buffer buffer = new Buffer(1, table.getRowCount(), table.getRecordSize());
		if (table.readRecords(null, recordNumber, 1, buffer, 0) <= 0)
			return false;
		System.arraycopy(buffer.data, buffer.start * buffer.rowSize, buf, offset, table.getRecordSize());
		setRow(recordNumber, buf, offset);
		return true;
	}

	public Object fetch(ColumnDef column, int type, String encoding) throws SQLException {
		if (data == null)
			return null;
		return table.readValue(data, offset, column, type, encoding);
	}

	/** One record only: there is never a next one. */
	public boolean hasMore() throws SQLException {
		return false;
	}

	/** The number of the record it stands on. */
	public int rowCount() throws SQLException {
		return recordNumber;
	}
}
