package com.valsalia.sql;

/**
 * The statement a table cursor reads for (AccessResultSet's cursor, which AccessDatabaseMetaData
 * makes for a table or takes as the statement of a cursor opened by its name): a StatementContext
 * (AccessTable loads a table's foreign keys through it) that holds the table it reads. A
 * connection keeps those of the tables it opened (AbstractConnection, which named it CursorHandle:
 * the table it reads was its getRowCursor) and gives one back to its session by release. Written
 * from AccessResultSet and AbstractConnection.
 */
public interface TableCursor extends StatementContext {
	/** The table read, an AccessTable for the Access driver. */
	Object getTable() throws java.sql.SQLException;

	void setTable(Object table);

	void release() throws java.sql.SQLException;
}
