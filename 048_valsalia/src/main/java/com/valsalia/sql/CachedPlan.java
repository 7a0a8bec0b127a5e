/*
 * Builds a root execution plan from a TreeNode. If the chain has an aggregate cache, it copies it
 * into bindings and resets each entry; it also takes the root node's row metadata and field
 * offsets. releaseBindings drops these along with what the superclass holds.
 */
package com.valsalia.sql;

import com.valsalia.expr.AggregateExpr;
import com.valsalia.util.Countable;

/**
 * Cached root execution plan
 */

class CachedPlan extends RowFetcher
{
	protected ColumnFilter tableMeta = null;
	protected transient AggregateExpr[] bindings;
	protected Countable[][] indexKeys = null;

	protected CachedPlan(TreeNode rootNode, StatementState chain,
			Object[] sortBindings, int rootNodeId, int generatedKeyColumn)
	{
		super(chain, sortBindings, rootNodeId, generatedKeyColumn);
		if (chain.cache != null)
		{
			// bindings stays null when the chain has no cache.
			bindings = new AggregateExpr[chain.cache.size()];
			chain.cache.toArray(bindings);
			for (int i = 0; i < bindings.length; i++)
				bindings[i].reset();
		}
		tableMeta = rootNode.rowMeta;
		this.fieldOffsets = rootNode.fieldOffsets;
	}

	protected void releaseBindings()
	{
		super.releaseBindings();
		bindings = null;
		tableMeta = null;
		cached = null; // remove reference of cached
	}
}
