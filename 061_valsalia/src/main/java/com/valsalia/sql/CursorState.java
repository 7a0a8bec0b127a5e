package com.valsalia.sql;

/**
 * The state a cached result reads its rows through (in no file), written from CachedResultSet,
 * which a ScrollState or a RowState is handed to: the rows it may give (maxRows), a TOP limit
 * (limitSpec: a row count, and a percentage that is below 100 when the limit is one) and the
 * fetch size. Release gives back what the state holds when the result closes.
 */
abstract class CursorState {
	int maxRows = Integer.MAX_VALUE;
	int[] limitSpec;
	int fetchSize;

	abstract void release();
}
