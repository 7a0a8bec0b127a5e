/*
 * Per-query holder of row indexes, row data, cached rows, a backing PlanNode and a data-source
 * Expression for a QueryContext. release lets the base class release first, then drops every
 * reference and passes the same executor on to the backing node.
 */
package com.valsalia.sql;

import com.valsalia.cache.Expression;

class ColumnDataBuffer extends CommonBase
{
	protected transient PlanNode backingBuffer;
	protected transient int[] rowIndexes;
	protected transient Object[][] rowData;
	protected transient Object[][] cachedRows  = null;
	protected transient Expression dataSource;

	protected ColumnDataBuffer(QueryContext context,int[] rowIndexes, Object[][] rowData,  Object[][] cachedRows, PlanNode backingBuffer, Expression dataSource)
	{
		this.handle = context;
		this.rowIndexes = rowIndexes;
		this.rowData = rowData;
		this.cachedRows = cachedRows;

		this.backingBuffer = backingBuffer;
		this.dataSource = dataSource;
	}


	protected void release(int executor)
	{
		super.release(executor);
		rowIndexes = null;
		rowData = null;
		cachedRows = null;
		if (backingBuffer != null)
		{
			backingBuffer.release(executor);
			backingBuffer = null;
		}
		dataSource = null;
	}

}
