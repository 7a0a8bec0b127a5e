/*
 * Serves a result set whose rows are all held in memory as Object arrays, one entry per column,
 * with a cursor index that starts at -1 before the first row. Navigation goes through moveCursor,
 * which clamps an out-of-range position to before-first or after-last. Serialization writes the
 * type, a name string, the columns, the row count and then every value through ValueCodec, and
 * readObject reads them back in that same order and rebuilds the column lookup.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CachedResultSet extends com.valsalia.sql.common.ReadOnlyResultSet {

	public void setStatement(Statement s) {
		this.statement = s;
	}

	/**
	 * Every row is already cached, so the flag has no effect and the count is simply the list
	 * size.
	 */
	public int scanRows(boolean go_on_loading) throws SQLException {
		return rows.size();
	}

	public int getFetchSize() throws SQLException {
		return rows.size();
	}

	public CachedResultSet(ColumnInfo[] columns, com.valsalia.global.ObjectList rows, String qualifier) {
		this.columns = columns;
		this.values = columns;
		this.rows = rows;
		this.qualifier = qualifier;
		this.rowNumber = -1;
		this.columnLookup = ColumnInfo.buildLookup(columns);
	}

	public Object clone() {
		// The copy shares this object's columns array and rows list rather than copying them, and
		// takes over the existing column lookup.
		CachedResultSet clone = new CachedResultSet(this.columns, this.rows, this.qualifier);
		clone.columnLookup = this.columnLookup;
		return clone;
	}

	public void close() throws SQLException {
		closed = true;
		values = null;
		rows = null;
		columnLookup = null;
		columns = null;
		warnings = null;
	}

	protected void moveBeforeFirst() throws SQLException {
		rowNumber = -1;
		currentRow = null;
	}

	protected void moveAfterLast() throws SQLException {
		rowNumber = rows.size();
		currentRow = null;
	}

	private static final long VERSION = 2L;

	private void writeObject(ObjectOutputStream stream) throws IOException {
		try {
			// A scroll-sensitive type is written as scroll-insensitive; any other type is written
			// unchanged.
			switch (getType()) {
				case ResultSet.TYPE_SCROLL_SENSITIVE:
					stream.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
					break;
				default:
					stream.writeInt(getType());
					break;
			}
			stream.writeObject(this.getCursorName());
			int nColumns = columns.length;
			stream.writeInt(nColumns);
			for (int i = 0; i < nColumns; i++) {
				stream.writeObject(columns[i]);
			}
			int nRows = rows.size();
			stream.writeInt(nRows);
			for (int i = 0; i < nRows; i++) {
				Object[] row = (Object[]) rows.get(i);
				for (int j = 0; j < nColumns; j++) {
					ValueCodec.writeValue(stream, row[j]);
				}
			}
		} catch (SQLException ex) {
			// Only the message of the SQLException is carried over into the IOException.
			throw new IOException(ex.getMessage());
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		setResultSetType(stream.readInt());
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		qualifier = (String) stream.readObject();
		int nColumns = stream.readInt();
		values = columns = new ColumnInfo[nColumns];
		for (int i = 0; i < nColumns; i++) {
			columns[i] = (ColumnInfo) stream.readObject();
		}
		int nRows = stream.readInt();
		rows = new ObjectList(nRows);
		for (int i = 0; i < nRows; i++) {
			Object[] row = new Object[nColumns];
			for (int j = 0; j < nColumns; j++) {
				row[j] = ValueCodec.readValue(stream);
			}
			rows.add((Object) row);
		}
		fetchDirection = ResultSet.FETCH_FORWARD;
		rowNumber = -1;
		columnLookup = ColumnInfo.buildLookup(columns);
	}

	protected synchronized boolean moveCursor(int offset) throws SQLException {
		checkOpen();
		// Example with 3 rows: from -1 an offset of 1 gives 0 and loads row 0; from 2 an offset of
		// 1 gives 3, which resets to after-last and returns false, so a later offset of -1 lands
		// on row 2 again.
		rowNumber += offset;
		if (rowNumber < 0 || rowNumber >= rows.size()) {
			if (rowNumber < 0)
				moveBeforeFirst();
			else
				moveAfterLast();
			return false;
		} else {
			currentRow = (Object[]) rows.get(rowNumber);
			return true;
		}
	}

	private ObjectList rows = null;
}
