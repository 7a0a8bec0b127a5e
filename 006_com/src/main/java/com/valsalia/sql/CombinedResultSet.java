/*
 * Presents two result sets as one read-only, scrollable sequence, with the rows of the first
 * source followed by the rows of the second. The constructor sets both sources to
 * scroll-insensitive, and to read-only where they accept configuration. It takes its columns and
 * row value array from the first source. moveCursor keeps a 0-based combined index and positions
 * whichever source holds that row by an absolute 1-based number, then copies that source's current
 * row. close releases both sources, and serialization writes the type, the columns and both
 * sources so that readObject can rebuild the column lookup.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ReadOnlyResultSet;
import com.valsalia.sql.common.Column;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CombinedResultSet extends ReadOnlyResultSet {
	public String getSqlText() {
		return this.first.getSqlText();
	}

	protected BaseResultSet first;
	protected BaseResultSet second;

	public CombinedResultSet(BaseResultSet first, BaseResultSet second) throws SQLException {
		this.first = first;
		this.second = second;
		first.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		if (first instanceof ConfigurableSource)
			((ConfigurableSource) first).configure(ResultSet.CONCUR_READ_ONLY);
		second.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		if (second instanceof ConfigurableSource)
			((ConfigurableSource) second).configure(ResultSet.CONCUR_READ_ONLY);

		this.rowValues = this.first.getRowValues();
		this.columns = this.first.getColumns();
		// An index of -1 means the cursor is before the first row.
		this.rowIndex = -1;
		this.columnLookup = Column.buildLookup(this.columns);
	}

	public void close() throws SQLException {
		this.closed = true;
		if (this.first != null) {
			this.first.close();
			this.first = null;
		}
		if (this.second != null) {
			this.second.close();
			this.second = null;
		}
	}

	/**
	 * The total is the sum of both counts, and force is passed to each source; for example, 3 and
	 * 4 rows give 7.
	 */
	public int fetchRowCount(boolean force) throws SQLException {
		return this.first.fetchRowCount(force) + this.second.fetchRowCount(force);
	}

	protected void positionAfterLast() throws SQLException {
		// After-last is the index one past the last row, which equals the total count.
		this.rowIndex = this.fetchRowCount(true);
		this.currentRow = null;
	}

	protected void positionBeforeFirst() throws SQLException {
		this.rowIndex = -1;
		this.currentRow = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			// A scroll-sensitive type is written as scroll-insensitive; any other type is written
			// unchanged.
			switch (this.getType()) {
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;

			default:
				out.writeInt(this.getType());
				break;
			}

			int columnCount = this.columns.length;
			out.writeInt(columnCount);
			for (int index = 0; index < columnCount; index++)
				out.writeObject(this.columns[index]);

			out.writeObject(this.first);
			out.writeObject(this.second);
		} catch (SQLException e) {
			// writeObject may only throw IOException, so an SQLException from getType is rethrown
			// carrying only its message.
			throw new IOException(e.getMessage());
		}
	}

	private void readObject(ObjectInputStream in) throws SQLException, IOException, ClassNotFoundException {
		// The stored type is read to consume it from the stream and is then overridden with
		// scroll-insensitive; the read order must match writeObject: type, count, columns, first,
		// second.
		this.setResultSetType(in.readInt());
		this.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		int columnCount = in.readInt();
		this.columns = new Column[columnCount];
		this.rowValues = this.columns;
		for (int index = 0; index < columnCount; index++)
			this.columns[index] = (Column) in.readObject();

		this.first = (BaseResultSet) in.readObject();
		this.second = (BaseResultSet) in.readObject();
		this.fetchDirection = ResultSet.FETCH_FORWARD;
		this.rowIndex = -1;
		this.columnLookup = Column.buildLookup(this.columns);
	}

	/**
	 * For example, if first has 3 rows and second has 4, then from index 2 an offset of 2 gives 4,
	 * which is not below 3, so second moves to absolute 4 + 1 - 3 = 2. An index outside 0 to
	 * total-1 is clamped to before-first or after-last and the method returns false.
	 */
	protected boolean moveCursor(int offset) throws SQLException {
		this.checkNotClosed();
		this.rowIndex += offset;
		if (this.rowIndex < 0 || this.rowIndex >= this.fetchRowCount(true)) {
			if (this.rowIndex < 0)
				this.positionBeforeFirst();
			else
				this.positionAfterLast();
			return false;
		}
		if (this.rowIndex < this.first.fetchRowCount(true)) {
			this.first.absolute(this.rowIndex + 1);
			this.currentRow = this.first.getCurrentRow();
		} else {
			this.second.absolute((this.rowIndex + 1) - this.first.fetchRowCount(true));
			this.currentRow = this.second.getCurrentRow();
		}
		return true;
	}

}
