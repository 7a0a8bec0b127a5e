package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A sub-select of a parsed statement (in no file), written from ParserActions, which makes one
 * for each finished inner SELECT, hangs the sub-selects of its own level under it as its children
 * and gives a statement the sub-selects of its level: the lists of a level become arrays as
 * SubqueryResult turns the level's sub-query results into arrays.
 */
class TreeNode {
	protected ExecuteRequest select;
	protected TreeNode[] children;

	protected TreeNode(ExecuteRequest select) {
		this.select = select;
	}

	/**
	 * An absent or empty list yields null, not an empty array.
	 */
	protected static TreeNode[] fromList(ObjectArrayList list) {
		TreeNode[] nodes = null;
		if ((list != null) && (list.elements() > 0)) {
			nodes = new TreeNode[list.elements()];
			list.copyTo(nodes);
		}
		return nodes;
	}

	/**
	 * The list's nodes first, then those given, as SubqueryResult.concat orders sub-queries.
	 */
	protected static TreeNode[] appendList(TreeNode[] nodes, ObjectArrayList list) {
		if ((list == null) || (list.elements() == 0)) {
			return nodes;
		}
		if (nodes == null) {
			return fromList(list);
		}
		TreeNode[] all = new TreeNode[nodes.length + list.elements()];
		list.copyTo(all);
		System.arraycopy(nodes, 0, all, list.elements(), nodes.length);
		return all;
	}
}
