/*
 * Exposes one scalar subquery's result set, chosen by index from an IndexedJoinNode's keyIndex, as
 * a cursor result set; initFrom must run before openResultSet, and close does nothing.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class ResultSetWrapper2 extends AbstractCursorResultSet
{
	/** keyIndex 中条目的下标 */
	protected int			index;
	private ScalarSubquery	state;

	protected ResultSetWrapper2(int index)
	{
		super("");
		this.index = index;
	}

	@Override
	protected ResultSet openResultSet() throws SQLException
	{
		return state.resultSet;
	}

	protected void initFrom(IndexedJoinNode source, String queryTables)
	{
		initColumns(source.charData, queryTables);
		state = source.keyIndex.subqueries[index];
	}

	@Override
	protected void close(int mode) throws SQLException
	{}
}
