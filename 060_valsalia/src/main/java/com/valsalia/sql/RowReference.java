/*
 * Points at one row of a cached table through a position and key bytes set by setKey. Each data
 * method first checks that the table is open, throwing SQLException with code 393216 when closed,
 * then hands the key bytes and length to the table.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * <P>Reference a row, including its bytes and it's position in a table.</P>
 */
public class RowReference implements RecordCursor {

	private transient CachedTable table;
	public transient int position;
	private transient byte[] keyBytes;
	private transient int keyLength;
	
	private CachedTable requireOpenTable() throws SQLException {
		if (table.isClosed()) {
			throw SQLState.SQLException("Failed to access table "
					+ table.getTableName() + " for it has been closed.",
					393216);
		}
		return table;
	}

	public int getPositionValue() {
		return position;
	}

	/**
	 * Returns the same position value as getPositionValue.
	 */
	public int getRowCount() {
		return position;
	}

	public RowReference(CachedTable table) {
		this.table = table;
	}

	/**
	 * The byte array is kept by reference, so later changes to it are seen by every read through
	 * this reference.
	 */
	public void setKey(int position, byte[] bytes, int keyLength) {
		this.position = position;
		this.keyBytes = bytes;
		this.keyLength = keyLength;
	}
	
	public boolean hasNextRow() throws SQLException {
		return requireOpenTable().applyRecordBytes(keyBytes, keyLength);
	}

	public boolean isRowValid() throws SQLException {
		// Checks the table by position, not by key bytes.
		return requireOpenTable().isLocked(position);
	}

	public Object getFieldValue(Column column, int callerId, String encoding) throws SQLException {
		return requireOpenTable().decodeValue(keyBytes, keyLength, column, callerId, encoding);
	}

}
