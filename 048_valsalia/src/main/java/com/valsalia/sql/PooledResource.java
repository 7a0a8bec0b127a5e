package com.valsalia.sql;

/**
 * A plan or cached row built for one entry of a parsed statement and kept in the statement's
 * cache (SqlStatement.cache) until the statement is released. Written from its callers: the
 * connection builds and returns it (resolveParameter), the prepared statement reads its columns,
 * AbstractRow and the cached rows extend it.
 */
class PooledResource
{
	protected transient StatementContext context;
	protected transient Object[] columns;

	/**
	 * Releases the context's tables with the given mode and drops the references.
	 */
	protected void release(int mode)
	{
		if (context != null)
		{
			context.release(mode);
			context = null;
		}
		columns = null;
	}

	/**
	 * Hands the statement's cache slot back: the entry is released with the slot as its mode.
	 */
	protected void releaseSlot(int slot)
	{
		release(slot);
	}
}
