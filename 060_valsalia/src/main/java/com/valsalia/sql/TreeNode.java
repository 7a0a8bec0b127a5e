/*
 * Tree node holding one result row and an optional array of children, with helpers that build
 * child arrays from a RecordList.
 */
package com.valsalia.sql;

import com.valsalia.global.RecordList;

class TreeNode {
	protected ResultRow payload;
	protected TreeNode[] children;

	protected TreeNode(ResultRow payload) {
		this.payload = payload;
	}

	/**
	 * Returns null, not an empty array, for a null or empty list.
	 */
	protected static TreeNode[] toNodeArray(RecordList list) {
		TreeNode[] r = null;
		if (list != null && list.size() > 0) {
			r = new TreeNode[list.size()];
			list.copyInto(r);
		}
		return r;
	}

	protected static TreeNode[] appendNodes(TreeNode[] node, RecordList list) {
		if (list == null || list.size() == 0) {
			return node;
		} else if (node == null) {
			return toNodeArray(list);
		} else {
			// New nodes go first: two existing nodes plus a three-element list give five slots,
			// list at 0..2 and old nodes at 3..4.
			TreeNode[] r = new TreeNode[node.length + list.size()];
			list.copyInto(r);
			System.arraycopy(node, 0, r, list.size(), node.length);
			return r;
		}
	}
}
