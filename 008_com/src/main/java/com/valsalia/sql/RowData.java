package com.valsalia.sql;

/**
 * A row a CachedTable keeps in its row cache under its row block: its row id, and the row object it is bound to
 * (the owner a cached row is handed back for).
 */
public class RowData {

	/** The row id, whose block (id / rows per block) keys it in the cache. */
	public long id;

	/** The row object it is bound to. */
	public RowData rowRef;
}
