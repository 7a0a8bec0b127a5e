package com.valsalia.sql;

/**
 * A page of an index tree: the index it belongs to, its parent page (null for the root) and its
 * position in the index file.
 */
public abstract class TreeNode {
	protected BaseTable block;
	protected TreeNode parent;
	protected long position;

	protected TreeNode(BaseTable block, TreeNode parent, long position) {
		this.block = block;
		this.parent = parent;
		this.position = position;
	}

	/**
	 * How many entries the left page keeps when a full page of count entries splits to take one
	 * more at index: the middle of the count + 1 entries, so both halves stay at least half full.
	 */
	protected static int splitPoint(int index, int count) {
		return (count + 1) / 2;
	}
}
