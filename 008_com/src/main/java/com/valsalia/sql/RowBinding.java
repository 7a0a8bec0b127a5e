/*
 * Resource handle that holds a ConstraintSet. When the resources have a session context, it also
 * publishes the set as that context's binding. Release clears only the local reference.
 */
package com.valsalia.sql;

class RowBinding extends ResourceHandle
{

	protected transient ConstraintSet binding = null;

	protected RowBinding(QueryResources c, ConstraintSet binding)
	{
		super(c);
		this.binding = binding;

		if (c.sessionContext != null)
		{
			c.sessionContext.binding = binding;
		}
	}

	@Override
	protected void release(int releaseMode)
	{
		super.release(releaseMode);
		binding = null;
	}

}
