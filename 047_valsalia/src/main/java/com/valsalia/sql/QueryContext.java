package com.valsalia.sql;

/**
 * A cursor's query over a table, which the table's cache and buffer work is done for
 * (AbstractRowCursor.flushCache, bumpUpdateCount, AbstractTable.allocBuffer, releaseCursor): the
 * count of changes made through it. Written from AbstractRowCursor and AbstractTable.
 */
public abstract class QueryContext {
	protected int modCount;

	/** Counts a change made through this query (AbstractRowCursor.bumpUpdateCount). */
	public void incrementModCount() {
		++this.modCount;
	}

	/** Lets go of what the query holds, with the release options its owner passes on (Subquery.release). */
	public abstract void release(int options);
}
