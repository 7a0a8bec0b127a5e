/*
 * Pairs a ConstraintState owner with a transient RowCache context.
 */
package com.valsalia.sql;

class Handle
{
	protected ConstraintState owner=null;
	protected transient RowCache context=null;

	protected Handle(ConstraintState constraint,RowCache cache)
	{
		owner=constraint;
		this.context=cache;
	}
}
