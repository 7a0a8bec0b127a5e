package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

/**
 * The plan the connection caches for a statement of kind 58 (ModifyOperation: an UPDATE's table,
 * SET pairs and WHERE) and hands to the statement runner's runDelete: its context holds the opened
 * table (tables[0]), columns the SET pairs (name, value), slots their column slots, and conditions
 * the WHERE terms, as an operand list, each updated row passes.
 */
class DeleteState extends AbstractRow
{
	protected transient ArrayObjectList conditions;

	protected transient int[] slots;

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
