/*
 * Base for row sets that hand almost all work to a DataSource2 context. The constructor copies
 * block, column and index information from the context and marks it opened. Column names resolve
 * to indices through the context, and the accessors are cached per index. Cursor, count and invoke
 * requests are forwarded to the context. closeCursor releases the block and the context and then
 * drops the reference, after which setOwner does nothing and equals compares by identity.
 */
package com.valsalia.sql;

import com.valsalia.global.ValueConverter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * AbstractRowSet提供了记录集的公共方法实现。
 * </p>
 */
public abstract class AbstractRowSet extends PacketStatement {
	/**
	 * Cache of column accessors by index, filled on first request by getColumnInfo and cleared by
	 * closeCursor.
	 */
	protected transient BaseRecord[] cachedColumns = null;
	protected DataSource2 context;
	private final UpdateTracker updateTracker = new UpdateTracker();

	UpdateTracker getUpdateTracker() {
		return updateTracker;
	}

	// findColumn辅助，按下标获得列
	protected BaseRecord getColumnInfo(int columnIndex) {
		// An index past the array end yields null through the caught exception rather than an
		// error. Open failures are rethrown unchecked, so findColumn and other callers need not
		// declare SQLException for them.
		try {
			if (cachedColumns[columnIndex] == null)
				cachedColumns[columnIndex] = context.openColumn(this, columnIndex);
			return cachedColumns[columnIndex];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	// 调用方法
	protected int invoke(int callableType, String tableName, Object[] parameters) throws SQLException {
		return context.invoke(callableType, tableName, parameters);
	}

	// 调用context打开指针
	protected RecordCursor openReader(QueryClause clause, int order) throws SQLException {
		// The cursor returns the row ids in the clause's key type.
		return context.openCursor(getBlock(), clause, order, false).openCursor(clause.type);
	}

	// 调用context按值打开指针
	protected RecordCursor openReader(Object[] hashValues, int[] columnIndices, int order) throws SQLException {
		return context.openCursor(getBlock(), hashValues, columnIndices, order);
	}

	// 记录集的数目
	public int size() {
		try {
			// Count errors are swallowed, so a failing count reads as an empty set.
			return fetch(false);
		} catch (SQLException e) {
			return 0;
		}
	}

	// 记录集的数目
	public int fetch(boolean refresh) throws SQLException {
		return context.countRows(refresh);
	}

	protected int getColumnCount() throws SQLException {
		return context.getColumnCount();
	}

	protected void setRowLimit(int precision) throws SQLException {
		context.setLimit(precision);
	}

	protected void setOwner(Object owner) {
		if (context != null)
			context.setOwner(owner);
	}

	protected void closeCursor(int closeMode) throws SQLException {
		synchronized (this) {
			if (context != null) {
				try {
					// The nested finally blocks make release run even if releaseBlock fails, and
					// clear context even if release fails, so a second call finds nothing left to
					// release.
					try {
						context.releaseBlock(getBlock());
					} finally {
						context.release(closeMode);
					}
				} finally {
					context = null;
				}
			}
			cachedColumns = null;
		}
	}

	protected abstract boolean insertRow(Object object, byte[] bytes) throws SQLException;

	protected abstract boolean updateRow(Object object, byte[] bytes) throws SQLException;

	public boolean equals(Object o) {
		// After closeCursor only the same object is equal. Otherwise two row sets are equal when
		// their contexts are, and any other object is compared with the context directly.
		if (context == null)
			return this == o;
		if (o instanceof AbstractRowSet)
			return context.equals(((AbstractRowSet) o).context);
		else
			return context.equals(o);
	}

	protected abstract int readRowCount(int[] integers, ResultSet resultSet) throws SQLException;

	// 返回Block
	protected abstract DataGrid getBlock();

	// 调用context
	protected AbstractRowSet(DataSource2 context, String stmt) {
		// markOpened runs last, after block, column and index information has been taken from the
		// context.
		super(context.getBlockInfo());
		this.context = context;

		setCatalog(stmt);
		setSchema(context.getColumnInfo());
		setAlias(context.getIndexInfo());
		context.markOpened();
	}

	protected BaseRecord findColumn(String columnName) throws SQLException {
		int index = context.findColumnIndex(this, columnName);
		// Fallback order when the plain name is not found: first the two reserved names, compared
		// case-insensitively. Next comes the name qualified with the table name, when defaultName
		// is set. Last comes the name qualified using defaultName, when it differs from the table
		// name.
		if (index < 0) {
			if (columnName.equalsIgnoreCase("_rowid_"))
				return createAccessor();

			if (columnName.equalsIgnoreCase("_LockFlag_")) {
				// Asking for the lock-flag column flags the block as modified before the column is
				// returned.
				getBlock().modified = true;
				return new LockFlagColumn(this);
			}

			String tableName = context.getTable().getTableName();
			if (context.defaultName != null)
				index = context.findColumnIndex(this, ValueConverter.joinName(ValueConverter
							.parseName(columnName, null), tableName));

			if (index < 0 && !ValueConverter.valuesEqual(tableName, context.defaultName))
				index = context.findColumnIndex(this, ValueConverter.joinName(ValueConverter
							.parseName(columnName, context.defaultName), tableName));
		}

		if (index >= 0)
			return getColumnInfo(index);
		else
			return null;
	}
}
