package com.valsalia.sql;

import com.valsalia.global.ByteUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table row read through a cursor result set (in no file), written from the text table that
 * extends it, which opens it on the result set the connection makes for the table (id), hands
 * its shared table to that result set, sizes its column cells by the table's columns (cursors)
 * and takes a row buffer from the shared table (position). Its rows move, read, load and lock
 * through the result set on that buffer, as RowSetCursor's do through its table.
 */
public abstract class StorageTable extends AbstractTableRow {
	protected CursorResultSet id;
	protected ColumnDef[] cursors;
	protected ByteBuffer position;

	protected StorageTable(CursorResultSet handle, String name) {
		super(handle, name);
		this.id = handle;
	}

	protected BaseRowStore getCursor() {
		return position;
	}

	public int currentRowOrdinal() throws SQLException {
		return id.getPosition(position);
	}

	public void reset() throws SQLException {
		id.resetPosition(position);
	}

	public void moveToEnd() throws SQLException {
		id.moveAfterLast(position);
	}

	public boolean move(int len) throws SQLException {
		return id.moveRelative(position, len);
	}

	protected int readColumns(int[] columns, ResultSet rows) throws SQLException {
		return id.loadFrom(columns, rows);
	}

	public Object evaluateColumn(ColumnDef column, int field, String charset) throws SQLException {
		return id.getValue(position, (IndexColumn) column, field, charset);
	}

	/** A column's value in the current row, as evaluateColumn reads it. */
	public Object fetch(ColumnDef column, int type, String encoding) throws SQLException {
		return evaluateColumn(column, type, encoding);
	}

	/**
	 * Locks the row whose id is given for the owner (the result set's tryPut); a row id is the
	 * bytes of its record number.
	 */
	protected boolean writeRow(Object owner, byte[] rowId) throws SQLException {
		return id.tryPut(owner, ByteUtil.readInt(rowId));
	}

	/** Gives back the owner's lock on the row whose id is given (the result set's putAt). */
	protected boolean updateRow(Object owner, byte[] rowId) throws SQLException {
		return id.putAt(owner, ByteUtil.readInt(rowId));
	}

	/** Adds the row through the result set (update), its id the new record's number. */
	protected byte[] encodeRow(int[] columns, Object[] values, Object[] lobs) throws SQLException {
		return ByteUtil.intToBytes(id.update(columns, values, lobs));
	}

	/** Changes the row on the row buffer through the result set (updateRowValues). */
	protected byte[] encodeRowFull(byte[] rowId, int[] columns, Object[] values, Object[] oldValues,
			int[] sizes, boolean filter) throws SQLException {
		return id.updateRowValues(position, ByteUtil.readInt(rowId), columns, values, oldValues, sizes, filter)
				? rowId : null;
	}

	/** Deletes or recalls the row through the result set (refresh). */
	protected boolean locate(byte[] rowId, boolean delete) throws SQLException {
		return id.refresh(ByteUtil.readInt(rowId), delete);
	}

	/** The current row's id: the bytes of its record number. */
	public byte[] saveState() throws SQLException {
		return ByteUtil.intToBytes(id.getPosition(position));
	}

	public boolean restoreState(byte[] state) throws SQLException {
		return moveTo(ByteUtil.readInt(state));
	}

	public boolean accept(com.valsalia.traverse.Visitor visitor) throws SQLException {
		return moveTo(visitor.getRowNumber());
	}

	private boolean moveTo(int recordNumber) throws SQLException {
		return id.moveRelative(position, recordNumber - id.getPosition(position));
	}

	/** The number of the record the row stands on, 0 before the first. */
	public int rowCount() throws SQLException {
		return id.getPosition(position);
	}
}
