/*
 * Serves a JDBC-style result set from rows already held in an indexed list, where each row is an
 * Object array indexed by column. The constructor and readObject both put the cursor at -1 and
 * build the column lookup. moveCursor moves the index by a relative step and loads that row, or
 * falls back to the before-first or after-last position. writeObject and readObject share one
 * stream layout: type, SQL text, column count and columns, then row count and one value per column
 * for each row.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.IndexedList;
import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Result set whose rows are held in an in-memory row list; can be
 * serialized together with its columns and rows.
 */
public class CachedResultSet extends ReadOnlyResultSet implements Serializable {

	
	private static final long STREAM_VERSION = 2L;
	private IndexedList rowStore = null;
	private String sql = null;

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * Returns the number of cached rows.
	 * 
	 * @param bForceCount
	 *            ignored, all rows are already cached
	 * @return int
	 * @throws SQLException
	 */
	public int fetchRowCount(boolean bForceCount) throws SQLException {
		return rowStore.size();
	}

	public int getFetchSize() throws SQLException {
		return rowStore.size();
	}

	public String getSqlText() {
		return sql;
	}

	/**
	 * Constructor for CachedResultSet.
	 */
	public CachedResultSet(Column[] i_columns, IndexedList i_rowStore, String i_sql)
			throws SQLException {
		super();

		columns = i_columns;
		rowValues = columns;

		rowStore = i_rowStore;

		sql = i_sql;

		// -1 puts the cursor before the first row, so the first moveCursor(1) lands on index 0.
		rowIndex = -1;

		columnLookup = Column.buildLookup(columns);
	}

	public Object clone() {
		CachedResultSet i_result = null;

		try {
			// The copy shares the same column array and row list and starts again before the first
			// row; the lookup the constructor built is then replaced with this instance's one.
			i_result = new CachedResultSet(columns, rowStore, sql);
			i_result.columnLookup = columnLookup;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return i_result;
	}

	public void close() throws SQLException {
		closed = true;

		rowValues = null;
		rowStore = null;
		columns = null;

		columnLookup = null;
		warnings = null;
	}

	protected void positionBeforeFirst() throws SQLException {
		rowIndex = -1;
		currentRow = null;
	}

	protected void positionAfterLast() throws SQLException {
		// After-last is one past the final index, e.g. 3 for three rows, so a later moveCursor(-1)
		// lands on the last row at index 2.
		rowIndex = rowStore.size();
		currentRow = null;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		try {
			int itype = getType();

			// a sensitive result set is restored as an insensitive one
			switch (itype) {
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				oos.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				oos.writeInt(itype);
				break;
			}

			oos.writeObject(getSqlText());

			// Every row below is written as exactly columnCount values, which is how readObject
			// splits the stream back into rows.
			int columnCount = (columns == null ? 0 : columns.length);

			oos.writeInt(columnCount); // for columns

			for (int i = 0; i < columnCount; i++) {
				oos.writeObject(columns[i]);
			}

			int rowCount = (rowStore == null ? 0 : rowStore.size()); // for rowStore
																// ---> rows

			oos.writeInt(rowCount);

			for (int i = 0; i < rowCount; i++) {
				Object[] data = (Object[]) rowStore.get(i); // a row may

				// be null
				if (data == null) {
					for (int j = 0; j < columnCount; j++) {
						oos.writeObject(null);
					}

					continue;
				}

				// With 3 columns, a 2-element row writes its 2 values and then 1 null; the else
				// branch writes only the first columnCount values of a longer row.
				if (data.length < columnCount) { // pad short rows with nulls
					for (int j = 0; j < data.length; j++) {
						oos.writeObject(data[j]); // for each column data
					}

					for (int k = data.length; k < columnCount; k++) {
						oos.writeObject(null);
					}
				} else {
					for (int j = 0; j < columnCount; j++) {
						oos.writeObject(data[j]); // for each column data
					}
				}
			}
		} catch (NullPointerException e) {
			// Failures while walking the columns or rows surface as IOException carrying only the
			// original message.
			throw new IOException(e.getMessage());
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	private void readObject(ObjectInputStream ois) throws SQLException,
			IOException, ClassNotFoundException {
		int itype = ois.readInt();

		setResultSetType(itype);
		// This second call comes after the first, so scroll-insensitive is the last type set,
		// whatever was read from the stream.
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

		sql = (String) ois.readObject();

		int columnCount = ois.readInt();

		// columns
		rowValues = columns = new Column[columnCount];

		for (int i = 0; i < columnCount; i++) {
			columns[i] = (Column) ois.readObject();
		}

		int rowCount = ois.readInt();

		// rowStore
		ObjectArrayList rows = new ObjectArrayList(rowCount);
		rowStore = rows;

		for (int i = 0; i < rowCount; i++) {
			// Each rebuilt row has exactly columnCount entries, matching what writeObject emits.
			Object[] data = new Object[columnCount];

			for (int j = 0; j < columnCount; j++) {
				data[j] = ois.readObject();
			}

			rows.add(data);
		}

		// stuff for new CachedResultSet
		fetchSize = 1000;
		rowIndex = -1;
		columnLookup = Column.buildLookup(columns);
	}

	// internal use only.
	protected synchronized boolean moveCursor(int i) throws SQLException {
		checkNotClosed();

		// The step is relative: from -1 a step of 1 gives index 0, the first row.
		rowIndex += i;

		// Leaving the range resets the cursor to before-first or after-last and returns false, so
		// the index never stays beyond either end.
		if ((rowIndex < 0) || rowIndex >= rowStore.size()) {
			if (rowIndex < 0) {
				positionBeforeFirst();
			} else {
				positionAfterLast();
			}

			return false;
		}

		currentRow = (Object[]) rowStore.get(rowIndex);

		return true;
	}
}
