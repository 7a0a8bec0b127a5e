/*
 * Ties a QueryContext to a ConditionMatcher and a target row position; release clears the matcher
 * after the base release but leaves position unchanged.
 */
package com.valsalia.sql;

class CursorBuffer extends CommonBase
{
	protected static final int MODE_NONE = 0;

	protected static final int MODE_READ = 1;

	protected static final int MODE_WRITE = 2;

	protected transient ConditionMatcher cursorRef = null;

	protected transient int position = 0;

	protected CursorBuffer(QueryContext context,ConditionMatcher cursor, int targetRow)
	{
		this.handle = context;

		this.cursorRef = cursor;
		this.position = targetRow;
	}


	protected void release(int executor)
	{
		super.release(executor);
		cursorRef = null;
	}
}
