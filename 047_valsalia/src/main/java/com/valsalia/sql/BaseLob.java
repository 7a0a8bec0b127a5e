package com.valsalia.sql;

/**
 * A table cursor opened through a statement handle (the connection's getUpdatableTable and
 * openSubTable give one; AccessResultSet is one): the handle it reads through, which the
 * connection's session keeps while a transaction holds the table (doTransaction 300) and which it
 * gives back by release. AccessTable takes one as the scope a column is bound in; its _LockFlag_
 * column (LockFlagColumn) reads whether the row it reads now is locked. Written from
 * AbstractConnection, AccessDatabaseMetaData, AccessTable and LockFlagColumn.
 */
public abstract class BaseLob extends AbstractTableCursor {
	protected final TableCursor handle;

	protected BaseLob(TableCursor handle, String tableName) {
		super(tableName);
		this.handle = handle;
	}

	/** Whether the row read now is locked. */
	public abstract boolean isLocked() throws java.sql.SQLException;
}
