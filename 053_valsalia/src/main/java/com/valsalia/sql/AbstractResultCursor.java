/*
 * Presents a result set view over an AbstractCursor held in table. Row counting, positioning,
 * searching, queries and row locking are all forwarded to that cursor. Column descriptors are
 * created through the cursor only when first asked for, then cached by index. The constructor
 * binds the cursor, copies its type and concurrency and opens it. closeCursor later releases the
 * row source, closes the cursor and clears both table and the cache. Subclasses supply the row
 * source and fillFrom.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractResultCursor extends AbstractRowSet {
	/**
	 * One descriptor per column index, filled lazily by getColumn and cleared by closeCursor.
	 */
	protected transient ColumnDescriptor[] columnCache = null;
	protected AbstractCursor table;

	protected boolean isEmptyResult() throws SQLException {
		return false;
	}

	@Override
	protected ColumnDescriptor getColumn(int column) {
		// A negative index makes this return null instead of throwing; a failure inside
		// createColumn is rethrown unchecked.
		try {
			// Grows the cache to exactly column + 1 slots, so asking for column 5 with a 3-slot
			// cache requests 6 slots.
			if (column >= columnCache.length)
				columnCache = (ColumnDescriptor[]) (ColumnDescriptor[]) com.valsalia.global.ArrayUtil
						.resize(columnCache, 0, columnCache.length, column + 1);
			// Each descriptor is built once per index, so later calls return the same instance
			// until the cursor is closed.
			if (columnCache[column] == null)
				columnCache[column] = table.createColumn(this, column);
			return columnCache[column];
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	@Override
	protected ColumnDescriptor findColumn(String column) throws SQLException {
		int colNo = table.findColumnIndex(this, column);
		// When the plain name is unknown, two pseudo-column names are checked case-insensitively
		// before any qualified retry.
		if (colNo < 0) {
			if (column.equalsIgnoreCase("_rowid_"))
				return getRowIdColumn();
			if (column.equalsIgnoreCase("_LockFlag_")) {
				// Looking up this name has a side effect: it switches on lockFlag in the row
				// source.
				getRowSource().lockFlag = true;
				return new LockFlagColumn(this);
			}
			// retry with the name qualified by the table name
			String tableName = table.getTable().getName();
			// With an alias set, the name is stripped of any qualifier and qualified with the real
			// table name.
			if (table.alias != null) {
				colNo = table.findColumnIndex(this, com.valsalia.global.ValueChecker.qualify(
						com.valsalia.global.ValueChecker.stripQualifier(column, null), tableName));
			}
			// A second retry strips the alias as qualifier and uses the table name instead; it is
			// skipped when the alias equals the table name, since that would repeat the lookup.
			if ((colNo < 0)
					&& (!com.valsalia.global.ValueChecker.isEqual((Object) tableName, (Object) table.alias))) {
				colNo = table.findColumnIndex(this, com.valsalia.global.ValueChecker.qualify(
						com.valsalia.global.ValueChecker.stripQualifier(column, table.alias),
						tableName));
			}
		}
		return colNo >= 0 ? getColumn(colNo) : null;
	}

	protected AbstractResultCursor(AbstractCursor table, String columns) {
		super(table.getStatement());
		this.table = table;
		setColumns(columns);
		setType(table.getType());
		setConcurrency(table.getConcurrency());
		table.open();
	}

	@Override
	protected abstract int fillFrom(int[] columnIndexes, ResultSet resultSet)
			throws SQLException;

	@Override
	protected int search(int position, String format, Object[] alternateRepresentations)
			throws SQLException {
		return table.search(position, format, alternateRepresentations);
	}

	@Override
	protected DataSet queryByColumn(ColumnRef ref, int position)
			throws SQLException {
		return table.queryByColumn(getRowSource(), ref, position, false).filter(ref.condition);
	}

	protected DataSet queryByValues(Object[] values,
			int[] columnIndexes, int position) throws SQLException {
		return table.queryByValues(getRowSource(), values, columnIndexes,
				position);
	}

	@Override
	public int getRowCount() {
		try {
			// Any SQLException is swallowed, so 0 means either an empty result or a failed count.
			return countRows(false);
		} catch (SQLException e) {
		}
		return 0;
	}

	@Override
	public int countRows(boolean select) throws SQLException {
		return table.countRows(select);
	}

	@Override
	protected int getRecordNumber() throws SQLException {
		return table.getRecordNumber();
	}

	protected void moveTo(int position) throws SQLException {
		table.moveTo(position);
	}

	protected void detach(Object conn) {
		// A null table means the cursor was already closed, so there is nothing to detach.
		if (table != null)
			table.detach(conn);
	}

	@Override
	protected void closeCursor(int commit) throws SQLException {
		// The finally clears table even if releasing or closing throws; in that case the exception
		// skips the line that clears columnCache.
		synchronized (this) {
			if (table != null)
				try {
					table.releaseRowSource(getRowSource());
					table.closeCursor(commit);
				} finally {
					table = null;
				}
			columnCache = null;
		}
	}

	protected boolean lockRow(Object connection,
			byte[] key) throws SQLException {
		return table.writeBytes(connection, key);
	}

	protected boolean unlockRow(Object connection,
			byte[] key) throws SQLException {
		return table.writeLob(connection, key);
	}

	@Override
	public boolean equals(Object obj) {
		// Two result cursors are equal when their underlying cursors are; any other object is
		// compared directly against the cursor.
		return (obj instanceof AbstractResultCursor) ? table
				.equals(((AbstractResultCursor) obj).table) : table
				.equals(obj);
	}

	protected abstract RowSourceBase getRowSource();
}
