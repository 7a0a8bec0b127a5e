package com.valsalia.sql;

/**
 * The statement a table cursor reads for (AccessResultSet's cursor, which AccessDatabaseMetaData
 * makes for a table or takes as the statement of a cursor opened by its name): a StatementContext
 * (AccessTable loads a table's foreign keys through it) that holds the table it reads. Written from
 * AccessResultSet.
 */
public interface TableCursor extends StatementContext {
	/** The table read, an AccessTable for the Access driver. */
	Object getTable();

	void setTable(Object table);
}
