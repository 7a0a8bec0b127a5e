package com.valsalia.sql;

/**
 * What keeps a table's indexes in step with its rows (IndexedCursor): the table the key
 * expressions of its indexes are bound to (owner, set as ExpressionBinder2.bindDefaultValues
 * binds each column they read, cleared when it closes).
 */
public abstract class CursorBase {
	protected Object owner;

	public abstract void close();

	/** A key expression of index reads column of table. */
	protected void bindColumn(Object table, int column, Object index) {
		owner = table;
	}
}
