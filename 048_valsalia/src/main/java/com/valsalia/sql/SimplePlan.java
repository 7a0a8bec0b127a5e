package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.Buffer;

/**
 * A row source over plain row buffers, one per table, without cached index keys: CachedResultSet
 * positions the first buffer, checks each buffer's position against its capacity and moves the
 * cursors through the table metadata and conditions. Written from CachedResultSet's calls.
 */
class SimplePlan extends RowFetcher
{
	protected transient ColumnFilter tableMeta;
	protected transient Buffer[] buffers;

	protected SimplePlan(ColumnFilter tableMeta, Buffer[] buffers, ArrayObjectList conditions,
			int rowCount, int fetchSize)
	{
		this.tableMeta = tableMeta;
		this.buffers = buffers;
		this.conditions = conditions;
		this.rowCount = rowCount;
		this.fetchSize = fetchSize;
	}

	protected void close()
	{
		super.close();
		tableMeta = null;
		buffers = null;
		conditions = null;
	}
}
