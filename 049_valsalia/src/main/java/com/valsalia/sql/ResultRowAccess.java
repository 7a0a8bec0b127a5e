/*
 * Gives row-set style access to a ScrollableResult. It keeps a cursor block and forwards moves,
 * reads, updates and delete flags to the result, casting the inherited context to ScrollableResult
 * on each call. Row keys are row numbers encoded to bytes with CharUtil, so the key-taking methods
 * decode them back to an int. canUpdate always reports false, while update calls are still
 * forwarded.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultRowAccess extends AbstractRowSet {

	/**
	 * Position passed to the ScrollableResult calls that act on the current row; getBlock exposes
	 * it as the data block.
	 */
	protected transient ByteBlock cursor = null;

	protected boolean canUpdate() throws SQLException{
		return false;
	}
	
	protected ResultRowAccess(ScrollableResult sr, String valueEncoding) {
		super(sr, valueEncoding);
	}

	protected DataGrid getBlock(){
		return cursor;
	}

	/**
	 * Writes the current row number, not column data, as the key.
	 */
	protected void writeKey(com.valsalia.expression.KeyWriter manager, byte[] key, int offset) throws SQLException{
		manager.write(getRowId(), key, offset);
	}
	
	/**
	 * Get the current key
	 */
	public byte[] currentKey() throws SQLException {
		return com.valsalia.global.CharUtil.toBytes(getRowId());
	}

	public int getRowId() throws SQLException{
		return ((ScrollableResult) context).getRowCount(cursor);
	}

	public void moveBeforeFirst() {
		((ScrollableResult) context).resetState(cursor);
	}

	public void moveAfterLast() throws SQLException{
		((ScrollableResult) context).setEndState(cursor);
	}

	public boolean checkColumn(int colIndex) throws SQLException{
		return ((ScrollableResult) context).moveRelative(cursor, colIndex);
	}

	/**
	 * Moves with mode 1 to the row number decoded from the key. matches does the same with the
	 * other position's record number.
	 */
	public boolean seekTo(byte[] key) throws SQLException{
		return writeRow(com.valsalia.global.CharUtil.toInt(key), 1);
	}

	public boolean matches(com.valsalia.rowset.RowPosition other) throws SQLException{
		return writeRow(other.getCurrentRecordNumber(), 1);
	}

	protected boolean writeRow(int index, int mode) throws SQLException{
		return ((ScrollableResult) context).moveTo(index, cursor, mode);
	}

	/**
	 * The key is the row number, so an updated row keeps its key. oldKey is returned on success
	 * and null when the result reports failure.
	 */
	protected byte[] executeRaw(byte[] oldKey, int[] columnIndexes, Object[] values, Object[] primaryKeyValues, int[] valuesIndex, boolean primaryUpdate) throws SQLException{
		return setRowDataAt(com.valsalia.global.CharUtil.toInt(oldKey), columnIndexes, values, primaryKeyValues, valuesIndex, primaryUpdate) ? oldKey : null;
	}

	protected boolean executeWithParams(int[] columnIndex, Object[] record, Object[] keys, int[] oldValuesIndexes, boolean keysChanged) throws SQLException{
		return setRowDataAt(getRowId(), columnIndex, record, keys, oldValuesIndexes, keysChanged);
	}

	private boolean setRowDataAt(int index, int[] columnIndex, Object[] record, Object[] keys, int[] oldValuesIndexes, boolean keysChanged) throws SQLException{
		return ((ScrollableResult) context).updateRow(cursor, index, columnIndex, record, keys, oldValuesIndexes, keysChanged);
	}

	protected int readRowCount(int[] columnIndex, ResultSet resultSet) throws SQLException{
		return ((ScrollableResult) context).loadResultSet(columnIndex, resultSet);
	}

	/**
	 * The number returned by updateRows is encoded as the key of the new row. writeParams makes
	 * the same call and discards that number.
	 */
	protected byte[] encodeParams(int[] columnIndex, Object[] record, Object[] keys) throws SQLException{
		return com.valsalia.global.CharUtil.toBytes(((ScrollableResult) context).updateRows(columnIndex, record, keys));
	}

	protected void writeParams(int[] columnIndex, Object[] record, Object[] keys) throws SQLException{
		((ScrollableResult) context).updateRows(columnIndex, record, keys);
	}

	/**
	 * Sets or clears the deleted flag of the row the key names; sendPacketFlag does the same for
	 * the current row.
	 */
	protected boolean sendPacket(byte[] key, boolean deleted) throws SQLException{
		return applyFlag(com.valsalia.global.CharUtil.toInt(key), deleted);
	}

	protected boolean sendPacketFlag(boolean deleted) throws SQLException{
		return applyFlag(getRowId(), deleted);
	}

	private boolean applyFlag(int index, boolean deleted) throws SQLException{
		return ((ScrollableResult) context).setRowFlag(index, deleted);
	}

	/**
	 * The column is cast to IndexedRecord before the cell is read, so another record type fails
	 * with a ClassCastException.
	 */
	public Object getValue(BaseRecord column, int pos, String encoding) throws SQLException{
		return ((ScrollableResult) context).getCellValue(cursor, (IndexedRecord) column, pos,  encoding);
	}

	public boolean isUpdatable() throws SQLException{
		return ((ScrollableResult) context).isRowAvailable(getRowId());
	}

	/**
	 * The columnName bytes are decoded to an int before the value goes to setCell; updateRow below
	 * decodes them the same way for removeValue.
	 */
	protected boolean insertRow(Object value, byte[] columnName) throws SQLException{
		return ((ScrollableResult) context).setCell(value, com.valsalia.global.CharUtil.toInt(columnName));
	}

	protected boolean updateRow(Object value, byte[] columnName) throws SQLException{
		return ((ScrollableResult) context).removeValue(value, com.valsalia.global.CharUtil.toInt(columnName));
	}
}
