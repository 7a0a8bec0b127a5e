package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

/**
 * The plan of a DELETE that the connection caches and hands to the statement runner's runDelete:
 * its context holds the opened target table (tables[0]); conditions are the WHERE terms, as an
 * operand list, each row must pass to be deleted.
 */
class DeleteState extends AbstractRow
{
	protected transient ArrayObjectList conditions;

	protected DeleteState(StatementContext context, ArrayObjectList conditions)
	{
		this.context = context;
		this.conditions = conditions;
	}

	protected void release(int mode)
	{
		super.release(mode);
		conditions = null;
	}
}
