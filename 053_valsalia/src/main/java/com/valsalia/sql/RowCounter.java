/*
 * Counter holding the row count read from a QueryNode; reset sets it to zero, which isEmpty
 * reports as empty.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class RowCounter extends Counter
{
	int count;

	@Override
	protected void readFrom(QueryNode src) throws SQLException
	{
		count = src.getCount();
	}

	@Override
	protected void reset()
	{
		count = 0;
	}

	@Override
	protected boolean isEmpty()
	{
		return count == 0;
	}
}
