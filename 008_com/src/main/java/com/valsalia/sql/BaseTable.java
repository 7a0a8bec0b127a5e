package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.sql.Column;

/**
 * A table as a query walks it: named as a statement names it, it stands on one row at a time, and
 * is the source its columns read their values from.
 */
public abstract class BaseTable extends QualifiedName implements RowSource {

	/** The connection's settings the table is read under. */
	protected ConnectionSettings settings;

	protected BaseTable(String name, ConnectionSettings settings) {
		super(name);
		this.settings = settings;
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	/** The key of the row it stands on. */
	public abstract Object getKey() throws SQLException;

	/** The row id of the row it stands on. */
	public abstract long getRowId() throws SQLException;

	/** Its number of rows, 0 where they can't be counted. */
	public abstract long getRowCount();

	/** Counts its rows, all of them where asked for exactly. */
	public abstract long countRows(boolean exactly) throws SQLException;

	/** Moves before the first row. */
	public abstract void rewind() throws SQLException;

	/** Moves after the last row. */
	public abstract void moveAfterLast() throws SQLException;

	/** Moves the number of rows on (back where it is negative); whether it stands on a row. */
	public abstract boolean skipRows(long rows) throws SQLException;

	/** Whether the row it stands on is an empty (deleted) record, which a scan leaves out. */
	public abstract boolean isCurrentRecordEmpty() throws SQLException;

	/** Moves to the row of the key; whether there is one. */
	public abstract boolean moveToKey(Object key) throws SQLException;

	/** The number of the table's columns. */
	protected abstract int getColumnCount();

	/** The expression of the column given, or where none is given of the column of that number; null if there is none. */
	protected abstract SourceColumn getColumnExpression(int columnNumber, Column column);

	/** The expression of the column of the name; null if there is none. */
	protected abstract SourceColumn findColumn(com.dorlafen.global.CompoundName name) throws SQLException;

	/** Adds a row of the values to the columns; its key. The generated keys go to the holder where one is given. */
	protected abstract Object insertRow(Column[] columns, Object[] values, ResultHolder generatedKeys) throws SQLException;

	/** Adds the rows of the result set to the columns; how many. */
	protected abstract int insertRows(Column[] columns, java.sql.ResultSet values) throws SQLException;

	/** Changes the row of the key; its key after the change. */
	protected abstract Object updateRow(Object rowId, Object columns, Object[] values, Object[] oldValues, int[] types,
			boolean record) throws SQLException;

	/** Deletes the row of the key; whether it was deleted. */
	protected abstract boolean deleteRow(Object rowId, boolean record) throws SQLException;

	/** The kind of the table's index of the name, which is built from the arguments where it is missing. */
	protected abstract int executeUpdate(int type, String name, Object[] args) throws SQLException;

	/** A cursor over the rows the condition takes. */
	protected abstract AbstractCursor findCursor(FilterCondition condition) throws SQLException;

	/** The values of the table's columns at the row, in column order. */
	public Object getRowValue(int row, String encoding) throws SQLException {
		Object[] values = new Object[getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			SourceColumn column = getColumnExpression(i, null);
			values[i] = column == null ? null : fetchValue(column, row, encoding);
		}
		return values;
	}

	/** Gives up what the table holds open for its query; the order is the query's release order. */
	protected void release(int order) throws SQLException {
	}
}
