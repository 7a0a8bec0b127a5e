/*
 * Index-table base that reports no logical name and refuses to supply a record reader, throwing
 * UnsupportedOperationException; both methods are final, so subclasses cannot change this.
 */
package com.valsalia.sql;

import com.valsalia.core.RecordReader;

import java.sql.SQLException;

public abstract class ReadOnlyBase extends BaseIndexTable
{
	protected ReadOnlyBase(String title, String schema, int index, int width, int depth, int flags)
			throws SQLException
	{
		super(title, schema, index, width, depth, flags);
	}

	@Override
	public final boolean hasLogicalName()
	{
		return false;
	}

	@Override
	protected final RecordReader getRecordReader()
			throws SQLException
	{
		throw new UnsupportedOperationException("Needn't to be supported.");
	}
}
