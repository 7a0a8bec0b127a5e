/*
 * A parse-tree node that carries row metadata, column indexes, field offsets and a node cache, or,
 * in its second form, child nodes with their slots. reset clears this node's data, releases its
 * cache, and resets and unlinks each child depth-first.
 */
package com.valsalia.sql;

/**
 * Tree node in SQL parse tree
 */

class TreeNode extends NodeBase
{
	protected transient ColumnFilter rowMeta = null;
	protected transient int[] columnIndexes = null;
	protected transient int[][] fieldOffsets = null;
	protected transient NodeCache cache = null;

	transient boolean leaf;
	transient int depth;
	transient short order;
	transient boolean dirty;
	protected TreeNode[] children;
	protected int[] childSlots;

	protected TreeNode(StatementState chain, ColumnFilter rowMeta,
			int[] columnIndexes, int[][] fieldOffsets, NodeCache cache,
			boolean leaf, int level, short order, boolean dirty)
	{
		this.state = chain;
		this.rowMeta = rowMeta;
		this.columnIndexes = columnIndexes;
		this.fieldOffsets = fieldOffsets;
		this.cache = cache;
		this.leaf = leaf;
		this.depth = level;
		this.order = order;
		this.dirty = dirty;
	}

	/**
	 * This form sets leaf to true and leaves rowMeta, columnIndexes, fieldOffsets and cache null.
	 */
	protected TreeNode(StatementState chain, int level, TreeNode[] childNodes,
			int[] childSlots)
	{
		this.state = chain;
		this.leaf = true;
		this.depth = level;
		this.dirty = false;
		this.children = childNodes;
		this.childSlots = childSlots;
	}

	protected void reset(int mode)
	{
		super.reset(mode);
		rowMeta = null;
		columnIndexes = null;
		fieldOffsets = null;
		if (this.cache != null)
		{
			// The cache is released before the reference is dropped.
			this.cache.release();
			this.cache = null;
		}
		int t;
		if (children != null)
		{
			for (t = 0; t < children.length; t++)
			{
				if (children[t] != null)
				{
					// Each child is reset with the same mode before it is unlinked.
					children[t].reset(mode);
					children[t] = null;
				}
			}
			children = null;
		}
		childSlots = null;
	}
}
