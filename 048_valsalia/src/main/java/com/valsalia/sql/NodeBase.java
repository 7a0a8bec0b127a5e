package com.valsalia.sql;

/**
 * Base of the plan-tree nodes (TreeNode): a cached plan entry of a statement that belongs to the
 * statement state it was built for. Written from its callers: TreeNode sets state and chains its
 * reset here; the connection hands a TreeNode out as the statement's cached entry.
 */
abstract class NodeBase extends PooledResource
{
	protected transient StatementState state;

	/**
	 * Drops this level's reference to the statement state; subclasses drop their own fields.
	 */
	protected void reset(int mode)
	{
		state = null;
	}
}
