package com.valsalia.sql;

import java.sql.SQLException;

/**
 * One entry of a set operation's merge: it takes its value from a query node, can be cleared,
 * and tells whether it holds anything. RowCounter keeps a count, SortCursor the row's bytes.
 */
abstract class Counter
{
	protected abstract void readFrom(QueryNode src) throws SQLException;

	protected abstract void reset();

	protected abstract boolean isEmpty();
}
