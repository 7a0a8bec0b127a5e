package com.valsalia.concurrent;

/**
 * The transaction a table's index and row reads run in (AbstractRowCursor, AbstractTable): the
 * msecs a record lock is waited for, and the snapshot option the table's row count is taken with
 * (computeRowCount). Written from AbstractRowCursor and AbstractTable.
 */
public class TransactionContext {
	public int timeout;
	public int snapshot;
}
