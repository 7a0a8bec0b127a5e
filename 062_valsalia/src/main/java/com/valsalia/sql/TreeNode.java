/*
 * Forms a tree of SelectBuilder nodes whose visit walks it depth first, collecting every builder's
 * output into one shared list.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class TreeNode {
  protected SelectBuilder target;
  protected TreeNode[] children;

  protected TreeNode(SelectBuilder target) {
    this.target = target;
  }

  protected static TreeNode[] createArray(ObjectArrayList list) {
    // Returns null, not an empty array, for a null or empty list, and children likewise uses null
    // for a leaf.
    TreeNode[] array = null;
    if (list != null && list.size() > 0) {
      array = new TreeNode[list.size()];
      list.copyInto(array);
    }
    return array;
  }

  // Puts the listed nodes in front of the existing ones.
  protected static TreeNode[] appendArray(TreeNode[] nodes, ObjectArrayList list) {
    if (list == null || list.size() == 0) {
      return nodes;
    }
    if (nodes == null) {
      return createArray(list);
    }
    TreeNode[] result = new TreeNode[nodes.length + list.size()];
    list.copyInto(result);
    // Old nodes follow the listed ones, so with nodes [A, B] and list [C] the result is [C, A, B].
    System.arraycopy(nodes, 0, result, list.size(), nodes.length);
    return result;
  }

  // Appends this node's target, then each child's, depth first.
  protected void visit(ObjectArrayList target) {
    this.target.appendTo(target);
    if (this.children != null) {
      for (int i = 0; i < children.length; i++) {
         children[i].visit(target);
      }
    }
  }
}
