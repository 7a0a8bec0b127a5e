package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

/**
 * The source a CachedResultSet fetches its rows from (attachCursor): a cached plan over the
 * statement's cursors (CachedPlan) or a plain one over row buffers. Written from its callers:
 * the result set reads the row count and fetch size, moves position and closes it; CachedPlan
 * (formerly named on CacheBase) builds it from the statement state, its sort bindings, root node
 * and generated-key column, sets fieldOffsets and drops its references through releaseBindings.
 */
class RowFetcher
{
	/** Index of the cursor the fetch is at. */
	protected int position;
	protected int fetchSize;
	protected int rowCount;
	/** The WHERE terms the cursors are moved under, as an operand list (see ModifyOperation). */
	protected transient ArrayObjectList conditions;

	protected transient StatementState chain;
	protected transient Object[] sortBindings;
	protected int rootNodeId;
	protected int generatedKeyColumn;
	protected transient int[][] fieldOffsets;
	protected transient Object cached;

	protected RowFetcher()
	{
	}

	protected RowFetcher(StatementState chain, Object[] sortBindings, int rootNodeId,
			int generatedKeyColumn)
	{
		this.chain = chain;
		this.sortBindings = sortBindings;
		this.rootNodeId = rootNodeId;
		this.generatedKeyColumn = generatedKeyColumn;
	}

	/**
	 * Drops the references to the statement state, bindings and offsets.
	 */
	protected void releaseBindings()
	{
		chain = null;
		sortBindings = null;
		fieldOffsets = null;
	}

	/**
	 * Called when the result set closes: the plan holds nothing afterwards.
	 */
	protected void close()
	{
		releaseBindings();
	}
}
