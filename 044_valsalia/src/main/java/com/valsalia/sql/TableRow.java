/*
 * Row reader that holds one record's bytes, copied from a larger buffer, together with its row id.
 * Each read is delegated to the owning BaseTable after checking that the table is still open.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class TableRow implements RowReader {
	private transient BaseTable table;
	public transient int rowId;
	public transient byte[] rowBytes;

	private BaseTable getOpenTable() throws SQLException {
		// Throws SQLException code 393216 naming the table once it is closed.
		if (table.isClosed()) {
			throw SQLState.SQLException(new StringBuffer().append("Failed to access table ").append(table.getObjectName()).append(" for it has been closed.").toString(), 393216);
		}
		return table;
	}

	public int getRowIdValue() {
		return rowId;
	}

	public int getRowCount() {
		// Returns the row id, the same as getRowIdValue.
		return rowId;
	}

	public TableRow(BaseTable table) {
		this.table = table;
		// Sized once to the table's record size; setRow copies exactly that many bytes from start,
		// so bytes must hold them.
		rowBytes = new byte[table.getRecordSize()];
	}

	public void setRow(int rowId, byte[] bytes, int start) {
		this.rowId = rowId;
		System.arraycopy(bytes, start, rowBytes, 0, rowBytes.length);
	}

	public boolean isNull() throws SQLException {
		return this.getOpenTable().hasDuplicate(rowBytes, 0);
	}

	public boolean wasNull() throws SQLException {
		return this.getOpenTable().isLocked(rowId);
	}

	public Object getValue(com.valsalia.sql.ColumnInfo column, int index, String format) throws SQLException {
		return this.getOpenTable().decodeValue(rowBytes, 0, column, index, format);
	}

}
