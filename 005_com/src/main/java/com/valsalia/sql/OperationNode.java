/*
 * Forms a tree of nodes that each wrap a SqlCommand; applyChanges walks it depth-first, so a
 * node's command adds its rows to the shared list before any of its children's commands do.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

class OperationNode {
	protected SqlCommand target;

	protected OperationNode[] children;

	protected OperationNode(SqlCommand table) {
		this.target = table;
	}

	/**
	 * Returns null, not an empty array, for a null or empty list; setElements fills the new array
	 * from the list.
	 */
	protected static OperationNode[] buildChildren(ObjectList list) {
		OperationNode[] result = null;
		if (list != null && list.size() > 0) {
			result = new OperationNode[list.size()];
			list.setElements(result);
		}
		return result;
	}

	// New entries come first, followed by the existing nodes.
	protected static OperationNode[] appendChildren(final OperationNode[] nodes, ObjectList toAppend) {
		if (toAppend == null || toAppend.size() == 0) {
			return nodes;
		}
		if (nodes == null) {
			return buildChildren(toAppend);
		} else {
			// Example: 2 existing nodes plus 3 new ones give length 5, with the new ones at 0..2
			// and the old ones copied to 3..4.
			OperationNode[] result = new OperationNode[nodes.length + toAppend.size()];
			toAppend.setElements(result);
			System.arraycopy(nodes, 0, result, toAppend.size(), nodes.length);
			return result;
		}
	}

	protected void applyChanges(ObjectList cnt) {
		target.collectRows(cnt);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].applyChanges(cnt);
			}
		}
	}

}
