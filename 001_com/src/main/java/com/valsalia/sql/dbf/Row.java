/*
 * Lightweight view of one record inside a byte buffer. setRecord points it at an array and offset
 * without copying. deleted and getValue read through the owning ShareTable, but first throw an
 * SQLException once the table's lock field is null.
 */
package com.valsalia.sql.dbf;

import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.RowInterface;

import java.sql.SQLException;

class Row implements RowInterface {

	transient int index = 0;
	transient byte[] data;
	transient ShareTable table;
	transient long recordNo;

	protected Row(ShareTable table) {
		this.table = table;
	}

	public long RECNO() {
		return this.recordNo;
	}

	public boolean deleted() throws SQLException {
		if (this.table.tableLock == null) {
			throw new SQLException(
					"Failed to access table "
							+ this.table.getTableName()
							+ " for it has been closed.",
					"System errors", 393216);
		}
		return ShareTable.isDeleted(this.data, this.index);
	}

	public Object getValue(ColumnMetaData cmd, int columnIndex)
			throws SQLException {
		if (this.table.tableLock == null) {
			throw new SQLException(
					"Failed to access table "
							+ this.table.getTableName()
							+ " for it has been closed.",
					"System errors", 393216);
		}
		return this.table.readColumnValue(this.data, this.index,
				(DBFColumn) cmd, columnIndex, this.table.getCodePage());
	}

	/**
	 * Only the reference and offset are stored, so later writes to the array show through this
	 * row.
	 */
	protected void setRecord(byte[] data, int index) throws SQLException {
		this.data = data;
		this.index = index;
	}

}
