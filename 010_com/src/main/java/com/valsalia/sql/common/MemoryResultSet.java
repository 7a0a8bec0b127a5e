/*
 * Read-only result set over rows held in memory as a list of Object[] arrays, one per row.
 * rowIndex is -1 before the first row and equal to the row count after the last. moveCursor,
 * moveBeforeFirst and moveAfterLast supply the cursor hooks that ReadOnlyResultSet uses for every
 * navigation call. writeObject and readObject define the serialized form.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MemoryResultSet extends ReadOnlyResultSet implements Serializable {

	private ObjectListBase rows = null;
	private String name = null;
	private static final long STREAM_VERSION = 2L;

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * All rows are already in memory, so the row count is returned whatever the argument.
	 */
	@Override
	public int fetchRows(boolean getRows) throws SQLException {
		return rows.getSize();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return rows.getSize();
	}

	@Override
	public String getTableName() {
		return name;
	}

	public MemoryResultSet(ColumnInfo[] columns, ObjectListBase rows, String name) {
		this.columns = columns;
		this.rowValues = columns;
		this.rows = rows;
		this.name = name;
		rowIndex = -1;
		columnLookup = ColumnInfo.buildLookup(columns);
	}

	/**
	 * The copy shares the same columns array, row list and lookup with this one, but has its own
	 * cursor, which starts before the first row.
	 */
	@Override
	public Object clone() {
		MemoryResultSet result = null;
		result = new MemoryResultSet(columns, rows, name);
		result.columnLookup = this.columnLookup;
		return result;
	}

	/**
	 * Drops every reference. The row list is then null, so later moves depend on checkNotClosed to
	 * fail first.
	 */
	@Override
	public void close() throws SQLException {
		closed = true;
		rowValues = null;
		rows = null;
		columns = null;
		columnLookup = null;
		warnings = null;
	}

	@Override
	protected void moveBeforeFirst() throws SQLException {
		rowIndex = -1;
		currentRow = null;
	}

	@Override
	protected void moveAfterLast() throws SQLException {
		rowIndex = rows.getSize();
		currentRow = null;
	}

	/**
	 * Stream layout: type, table name, column count, columns, row count, then exactly columnCount
	 * values per row. A scroll-sensitive type is written as insensitive. A null row becomes all
	 * nulls; a shorter row is padded with nulls and a longer one is cut. With 3 columns, a row {x}
	 * is written as x, null, null. NullPointerException and SQLException become IOException
	 * carrying only the message.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			switch (getType()) {
			case TYPE_SCROLL_SENSITIVE:
				out.writeInt(TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				out.writeInt(getType());
				break;
			}
			out.writeObject(getTableName());
			int columnCount = (columns == null) ? 0 : columns.length;
			out.writeInt(columnCount);
			for (int c = 0; c < columnCount; ++c) {
				out.writeObject(columns[c]);
			}

			int rowCount = (rows == null) ? 0 : rows.getSize();
			out.writeInt(rowCount);
			for (int r = 0; r < rowCount; ++r) {
				Object[] row = (Object[]) rows.getElement(r);
				if (row == null) {
					for (int c = 0; c < columnCount; ++c) {
						out.writeObject(null);
					}
				}
				else if (row.length < columnCount) {
					for (int c = 0; c < row.length; ++c) {
						out.writeObject(row[c]);
					}
					for (int c = row.length; c < columnCount; ++c) {
						out.writeObject(null);
					}
				}
				else {
					for (int c = 0; c < columnCount; ++c) {
						out.writeObject(row[c]);
					}
				}
			}
		} catch (NullPointerException nex) {
			throw new IOException(nex.getMessage());
		} catch (SQLException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	private void readObject(ObjectInputStream in) throws SQLException, IOException, ClassNotFoundException {
		// The stored type is read so that the stream stays aligned. The line below then forces
		// TYPE_SCROLL_INSENSITIVE whatever was stored.
		setResultSetType(in.readInt());
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		name = (String) in.readObject();

		int columnCount = in.readInt();
		rowValues = columns = new ColumnInfo[columnCount];
		for (int c = 0; c < columnCount; ++c) {
			columns[c] = (ColumnInfo) in.readObject();
		}

		int rowCount = in.readInt();
		// Each row is rebuilt with exactly columnCount values, matching the layout written by
		// writeObject.
		rows = new ObjectArrayList(rowCount);
		for (int r = 0; r < rowCount; ++r) {
			Object[] row = new Object[columnCount];
			for (int c = 0; c < columnCount; ++c) {
				row[c] = in.readObject();
			}
			rows.add(row);
		}

		fetchDirection = ResultSet.FETCH_FORWARD;
		rowIndex = -1;
		columnLookup = ColumnInfo.buildLookup(columns);
	}

	@Override
	protected synchronized boolean moveCursor(int distance) throws SQLException {
		checkNotClosed();
		rowIndex += distance;
		if (rowIndex >= 0 && rowIndex < rows.getSize()) {
			currentRow = (Object[]) rows.getElement(rowIndex);
			return true;
		}
		if (rowIndex < 0) { // 基类已经限制了是否可scroll
			moveBeforeFirst();
		}
		else {
			moveAfterLast();
		}
		return false;
	}

}
