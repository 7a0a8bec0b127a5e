/*
 * A cursor whose position lives in a RowBuffer and whose every operation is forwarded to the
 * TableAccess held in source. The current row is cursorBuffer.count, which indexes rowKeys and
 * rowValues. saveState hands out that row's key, and available and isAfterLast pass it back to the
 * source. open and close reset the buffer to either end, while seek, restoreState and loadFrom
 * move it through advance or seekIndex. Row encoding, deletion and update calls go straight to the
 * source without touching the buffer.
 */
package com.valsalia.sql;

import com.valsalia.bytes.TextSource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cursor that keeps its rows in a row buffer and delegates to its table access.
 */
public class BufferedCursor extends AbstractResultSetImpl {

	/**
	 * Holds the keys and values of the buffered rows together with the current slot; every method
	 * that reads it needs it non-null.
	 */
	protected transient RowBuffer cursorBuffer = null;

	protected BufferedCursor(TableAccess stmt, String name) {
		super(stmt, name);
	}

	protected int getPageSize() {
		return -2;
	}

	protected GridBuffer getRowDescriptor() {
		return this.cursorBuffer;
	}

	/**
	 * Returns the key array stored for the current slot itself, not a copy, so changing the
	 * returned bytes changes the buffer.
	 */
	public byte[] saveState() {
		return this.cursorBuffer.rowKeys[this.cursorBuffer.count];
	}

	public int available() throws SQLException {

		// Asks the source for the index of the current row's key, as taken from saveState.
		return ((TableAccess) this.source).findIndex(this.saveState());
	}

	public void open() throws SQLException {
		((TableAccess) this.source).resetToStart(this.cursorBuffer);
	}

	public void close() throws SQLException {
		((TableAccess) this.source).resetToEnd(this.cursorBuffer);

	}

	public boolean seek(int shift) throws SQLException {
		return ((TableAccess) this.source).advance(this.cursorBuffer, shift);
	}


	/**
	 * restoreState and loadFrom only seek, with order 1. loadFrom positions on the row keyed by the
	 * text's bytes and inserts nothing.
	 */
	public boolean restoreState(byte[] key) throws SQLException {
		return this.seekBytes(key, 1);
	}
	
	
	
	public boolean loadFrom(TextSource row) throws SQLException {
		return this.seekBytes(row.readAll(), 1);
	}
	
	private boolean seekBytes(byte[] key, int order) throws SQLException {
		return ((TableAccess) this.source).seekIndex(key, this.cursorBuffer, order);
		
	}

	protected int fetchRow(int[] support, ResultSet columns) throws SQLException {
		return ((TableAccess) this.source).copyFromResultSet(support, columns);
	}

	protected byte[] encodeRow(int[] support, Object[] values, Object[] mutable) throws SQLException {
		return ((TableAccess) this.source).buildKey(support, values, mutable);
	}

	protected byte[] encodeWithNulls(byte[] reference, int[] support, Object[] values, Object[] mutable, int[] nullConstraint, boolean forced, int method) throws SQLException {
		return ((TableAccess) this.source).buildRecord(this.cursorBuffer, reference, support, values, mutable, nullConstraint, forced, method);
	}

	public boolean isBeforeFirst() throws SQLException {
		// True when the locking table reports the current slot's value array as a null array.
		return ((TableAccess) this.source).getLockingTable().isNullArray(this.cursorBuffer.rowValues[this.cursorBuffer.count]);

	}

	protected boolean processBuffer(byte[] record, boolean b) throws SQLException {
		return ((TableAccess) this.source).deleteRow(record, b);
	}

	public Object readValue(Row field, int readmode, String readmark) throws SQLException {
		return (((TableAccess) this.source).getCachedValue(this.cursorBuffer, (TypedColumn) field, readmode, readmark));
	}

	public boolean isAfterLast() throws SQLException {
		// The answer comes from tryInsert on the current row's key, so the call goes through the
		// source's insert attempt.
		return ((TableAccess) this.source).tryInsert(this.saveState());
	}

	protected boolean updateBinary(java.lang.Object supportxt, byte[] rowBuf) throws SQLException {
		return ((TableAccess) this.source).updateRow(supportxt, rowBuf);
	}

	protected boolean updateBinaryAt(java.lang.Object supportxt, byte[] rowBuf) throws SQLException {
		return ((TableAccess) this.source).replaceRow(supportxt, rowBuf);
	}
}
