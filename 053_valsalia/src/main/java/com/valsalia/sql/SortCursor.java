package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Counter holding the bytes value of its source's current row; null means empty. BinaryValue and
 * IntArrayValue append data when they take the item.
 */
class SortCursor extends Counter
{
	byte[] data;

	@Override
	protected void readFrom(QueryNode src) throws SQLException
	{
		data = src.getBytesValue();
	}

	@Override
	protected void reset()
	{
		data = null;
	}

	@Override
	protected boolean isEmpty()
	{
		return data == null;
	}
}
