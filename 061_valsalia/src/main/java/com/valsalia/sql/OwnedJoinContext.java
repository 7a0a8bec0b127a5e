package com.valsalia.sql;

import com.valsalia.expr.RowSource;

/** Statement state that also keeps an owner and a position.
 *
 */

class OwnedJoinContext extends StatementState
{
	/** Owning statement resources. */
	protected StatementResources owner2;

	/** Position index. */
	protected int columnPosition;

	/** Constructor. */
	protected OwnedJoinContext(BaseStatement st, RowSource cols, StatementResources owner, int cp)
	{
		// The base state is set up first. Owner and position are stored unchanged, with no checks.
		super(st, cols);
		owner2 = owner;
		columnPosition = cp;
	}
}
