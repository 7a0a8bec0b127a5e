package com.valsalia.sql;

/**
 * A page of an index tree: its parent page (null for the root) and its position in the index
 * file.
 */
public abstract class TreeNode {
	protected TreeNode parent;
	protected long position;
}
