/*
 * Works as a row cursor over a TableResultSet. It keeps a BindBuffer whose current slot, given by
 * position, marks the row. Nearly every method casts the inherited table field to TableResultSet
 * and forwards to it. The buffer is passed along when the call acts on the current row. The table
 * must therefore be a TableResultSet, and cursor must be set before any method that reads it.
 */
package com.valsalia.sql;

import com.valsalia.util.LobAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * Description: 游标
 * </p>
 */
public class RecordCursor extends BaseRow {
	protected RecordCursor(TableResultSet owner, String description) {
		super(owner, description);
	}

	protected BaseBuffer getRecord() {
		return cursor;
	}

	protected int getLockMode() {
		return -2;
	}

	/**
	 * The bookmark is the byte array at the buffer's current position in charBuffers, so it always
	 * follows whatever position the buffer holds.
	 */
	public byte[] getBookmark() {
		return cursor.charBuffers[cursor.position];
	}

	/**
	 * Returns what getRowIndex gives for the current bookmark, so the result depends on the row
	 * the cursor is on.
	 */
	public int getRowCount() throws SQLException {
		return ((TableResultSet) table).getRowIndex(getBookmark());
	}

	public void moveToStart() throws SQLException {
		((TableResultSet) table).resetToFirst(cursor);
	}

	public void moveToEnd() throws SQLException {
		((TableResultSet) table).resetToLast(cursor);
	}

	public boolean moveToRow(int delta) throws SQLException {
		return ((TableResultSet) table).moveRelative(cursor, delta);
	}

	/**
	 * Both seekBookmark and seekTo use mode 1, so a locator seeks exactly like its key bytes.
	 */
	public boolean seekBookmark(byte[] key) throws SQLException {
		return seekInternal(key, 1);
	}

	/**
	 * The locator's bytes are used as the key, so ref must not be null.
	 */
	public boolean seekTo(LobAccess ref) throws SQLException {
		return seekInternal(ref.getBytes(), 1);
	}

	private boolean seekInternal(byte[] key, int mode) throws SQLException {
		return ((TableResultSet) table).seekRow(key, cursor, mode);
	}

	protected int fetchRows(int[] selects, ResultSet resultSet) throws SQLException {
		return ((TableResultSet) table).loadFromResultSet(selects, resultSet);
	}

	protected byte[] buildRow(int[] fields, Object[] values, Object[] validations) throws SQLException {
		return ((TableResultSet) table).insertAndGetBookmark(fields, values, validations);
	}

	protected byte[] updateRowAt(byte[] key, int[] fields, Object[] values, Object[] validations, int[] types, boolean checking, int visibility) throws SQLException {
		return ((TableResultSet) table).updateRowAt(cursor, key, fields, values, validations, types, checking, visibility);
	}

	/**
	 * Reads valueRows at the same position as the bookmark and asks the table's cursor object
	 * whether that entry is null.
	 */
	public boolean isEmpty() throws SQLException {
		return ((TableResultSet) table).getCursor().isNull(cursor.valueRows[cursor.position]);
	}

	protected boolean checkKey(byte[] key, boolean live) throws SQLException {
		return ((TableResultSet) table).deleteRow(key, live);
	}

	public Object getValue(ColumnMeta2 info, int columnIndex, String tzId) throws SQLException {
		return ((TableResultSet) table).getCachedValue(cursor, (ColumnInfo2) info, columnIndex, tzId);
	}

	public boolean isLocked() throws SQLException {
		return ((TableResultSet) table).hasBookmark(getBookmark());
	}

	protected boolean insertNew(Object owner, byte[] fields) throws SQLException {
		return ((TableResultSet) table).insertRow(owner, fields);
	}

	protected boolean updateWith(Object owner, byte[] fields) throws SQLException {
		return ((TableResultSet) table).updateRowByBookmark(owner, fields);
	}

	/**
	 * Transient and null at first; getBookmark, isEmpty and every delegate that passes cursor fail
	 * until it is assigned.
	 */
	protected transient BindBuffer cursor = null;
}
