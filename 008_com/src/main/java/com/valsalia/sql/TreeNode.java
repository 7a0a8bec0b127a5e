/*
 * Statement tree node that writes its source query and then each child, recursively, in array
 * order.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * <p>语句树节点，依次输出自身及子节点</p>
 */

class TreeNode {
	protected SelectQuery source;
	protected TreeNode[] children;

	protected TreeNode(SelectQuery source) {
		this.source = source;
	}

	protected static TreeNode[] readChildren(ObjectArrayList list) {
		// Stays null for a null or empty list, which writeTo treats as having no children.
		TreeNode[] children = null;

		if (list != null && list.size() > 0) {
			children = new TreeNode[list.size()];
			list.fillArray(children);
		}

		return children;
	}

	protected static TreeNode[] appendChildren(TreeNode[] children, ObjectArrayList list) {
		if (list == null || list.size() == 0) {
			return children;
		} else if (children == null) {
			return readChildren(list);
		} else {
			// New nodes go first: with 2 existing children and 3 listed, the list fills slots 0 to
			// 2 and the old children move to slots 3 and 4.
			TreeNode[] sc = new TreeNode[children.length + list.size()];
			list.fillArray(sc);
			System.arraycopy(children, 0, sc, list.size(), children.length);
			return sc;
		}
	}

	protected void writeTo(ObjectArrayList list) {
		source.writeTo(list);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].writeTo(list);
			}
		}
	}
}
