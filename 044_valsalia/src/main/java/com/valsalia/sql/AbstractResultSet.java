/*
 * Base result set that keeps column metadata and a name-to-index table, and hands counting,
 * fetching, cursor opening, read locking and change notices to the statement that owns it. The
 * constructor copies table name, catalog and schema from the statement and registers one more open
 * result with it through incrementOpen. Subclasses supply the row grid, field reading and record
 * insert and update. dispose closes the statement with the given options and drops both the
 * statement and column references.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.global.ObjectIntHashtable;

public abstract class AbstractResultSet extends AbstractRowProcessor {
	protected transient ColumnInfo[] columnInfos = null;
	/**
	 * An index outside the array gives null instead of an exception, which lets getColumnByName
	 * treat a name with no matching column as not found.
	 */
	protected ColumnInfo getColumnAt(int index) {
		try {
			return columnInfos[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	protected ColumnInfo getColumnByName(String name) throws SQLException {
		ColumnInfo ret = getColumnAt(columnIndexes.get(name));
		// Only when no real column matches are the two pseudo-column names tried, compared
		// case-insensitively, so a real column with either name takes precedence.
		if (ret == null) {
			if (name.equalsIgnoreCase("_rowid_")) {
				ret = newMetaData();
			} else if (name.equalsIgnoreCase("_LockFlag_")) {
				ret = new LockFlagColumn(this);
			}
		}
		return ret;
	}

	protected ObjectIntHashtable columnIndexes = null;
	protected AbstractStatement statement;
	protected AbstractResultSet(AbstractStatement statement, String name) {
		super(statement.getTableName());
		this.statement = statement;
		setLabel(name);
		setCatalog(statement.getCatalog());
		setSchema(statement.getSchema());
		statement.incrementOpen();
	}

	protected abstract int readFields(int[] columns, ResultSet columnInfos) throws SQLException;

	protected int getColumnIndex(String columnName) throws SQLException {
		return statement.findColumn(columnName);
	}

	protected boolean hasColumn(String columnName) throws SQLException {
		return statement.hasColumn(columnName);
	}

	protected CellValue getCellValue(OptimizedExpr parsed, int newRow) throws SQLException {
		ColumnBase column = statement.openCursor(getRowGrid(), parsed, newRow, false);
		return column.get(parsed.weight);
	}

	protected CellValue getCellValue(Object[] param, int[] refColumns, int newRow) throws SQLException {
		return statement.prepareCursor(getRowGrid(), param, refColumns, newRow);
	}

	public int getColumnCount() {
		return columnInfos.length;
	}

	public int fetchCount(boolean forwardOnly) throws SQLException {
		return statement.fetchRows(forwardOnly);
	}

	protected int getColumnTotal() throws SQLException {
		return statement.countRows();
	}

	protected void applyLimit(int limit) throws SQLException {
		statement.applyLimit(limit);
	}

	protected void notifyChange(Object fileForWrite) {
		if (statement != null) {
			statement.notifyChange(fileForWrite);
		}
	}

	protected void dispose(int options) throws SQLException {
		// The finally block clears the statement even if closeWith throws, so a second dispose
		// does not close it again, and notifyChange then does nothing.
		synchronized (this) {
			if (statement != null) {
				try {
					statement.closeWith(options);
				} finally {
					statement = null;
				}
			}
			columnInfos = null;
		}
	}

	protected abstract boolean insertRecord(Object param, byte[] reference) throws SQLException;

	protected abstract boolean updateRecord(Object grid, byte[] referce) throws SQLException;

	/**
	 * Two result sets are equal when their statements are equal; any other object is compared
	 * directly against this result set's statement.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof AbstractResultSet)
			return statement.equals(((AbstractResultSet) obj).statement);
		else
			return statement.equals(obj);
	}

	protected int computeCount() throws SQLException {
		return statement.countRecords();
	}

	protected void lockRead() throws SQLException {
		statement.lockRead();
	}

	protected void unlockRead() throws SQLException {
		statement.unlockRead();
	}

	protected abstract RowGrid getRowGrid();

	/**
	 * Whether the current row holds a record lock; only table statements lock records.
	 */
	protected boolean isRowLocked() throws SQLException {
		return statement instanceof TableStatement && ((TableStatement) statement).isLockedKey(getRowBytes());
	}
}
