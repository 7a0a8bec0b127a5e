package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The base of a table's rows as a statement reads them (in no file), written from
 * AbstractTableRow, which extends it, and from the connection and the cached result, which take
 * a table row as any table (AbstractTable2). A table row answers the table members through its
 * own: a column by place or name (columnAt, columnByName), the column count (tableSize), the row
 * count (rowCount) and the close (close), and writes rows under the names the table row gives
 * those members (encodeRow, encodeRowFull, locate).
 */
public abstract class RowSetBase extends AbstractTable2 {

	/** The settings of the table the rows are read from, and the flags evaluations are given. */
	protected com.valsalia.storage.DatabaseConfig defaults;
	protected int flags;

	protected void setDefaults(com.valsalia.storage.DatabaseConfig defaults) {
		this.defaults = defaults;
	}

	protected void setFlags(int flags) {
		this.flags = flags;
	}

	protected RowSetBase(String name) {
		super(name);
	}

	protected abstract ColumnDef columnAt(int index);

	protected abstract ColumnDef columnByName(String name) throws SQLException;

	protected abstract int tableSize() throws SQLException;

	public abstract int rowCount(boolean real) throws SQLException;

	protected abstract void close(int status) throws SQLException;

	/**
	 * Adds a row with the values of the columns given and gives the new row's id (a cached
	 * result's insertRow; the table row's encodeRow).
	 */
	protected abstract byte[] encodeRow(int[] columns, Object[] values, Object[] lobs) throws SQLException;

	/**
	 * Changes the values of the columns given in the row whose id is given, and gives the row's id
	 * after the change, null when another transaction changed the row (a cached result's
	 * updateRow).
	 */
	protected abstract byte[] encodeRowFull(byte[] rowId, int[] columns, Object[] values,
			Object[] oldValues, int[] sizes, boolean filter) throws SQLException;

	/** Deletes (true) or recalls (false) the row whose id is given (a cached result's deleteRow). */
	protected abstract boolean locate(byte[] rowId, boolean delete) throws SQLException;

	protected ColumnDef getColumn(int col) {
		return columnAt(col);
	}

	protected ColumnDef resolveColumn(String name) throws SQLException {
		return columnByName(name);
	}

	protected int getColumnCount() throws SQLException {
		return tableSize();
	}

	public int getRowCount(boolean isDeleted) throws SQLException {
		return rowCount(isDeleted);
	}

	protected void closeCursor(int status) throws SQLException {
		close(status);
	}
}
