package com.valsalia.sql;

import com.dorlafen.global.ExprList;

class TreeNode
{
  protected SelectClause statement;
  protected TreeNode[] children;
  /** The scope of the subquery parsed last at the next level in, when there is one. */
  protected TreeNode outer;

  protected TreeNode(SelectClause node)
  {
    this.statement = node;
  }

  /** The node added last to the list, or null for an empty list. */
  protected static TreeNode lastOf(ExprList nodes)
  {
    return nodes.size() == 0 ? null : (TreeNode) nodes.get(nodes.size() - 1);
  }

  /**
   * Returns null, not an empty array, for a null or empty list.
   */
  protected static TreeNode[] createArray(ExprList stack)
  {
    TreeNode[] nodes = null;
    if ((stack != null) && (stack.size() > 0)) {
      nodes = new TreeNode[stack.size()];
      stack.toArray(nodes);
    }
    return nodes;
  }

  /**
   * Entries from stack go first and the existing nodes follow them. Nothing to add returns the
   * same array object.
   */
  protected static TreeNode[] appendArray(TreeNode[] nodes, ExprList stack)
  {
    if ((stack == null) || (stack.size() == 0)) {
      return nodes;
    }
    if (nodes == null) {
      return createArray(stack);
    }
    TreeNode[] flatNodes = new TreeNode[nodes.length + stack.size()];
    stack.toArray(flatNodes);
    System.arraycopy(nodes, 0, flatNodes, stack.size(), nodes.length);
    return flatNodes;
  }

  /**
   * Writes depth-first: this node's statement, then each child subtree in array order.
   */
  protected void writeTo(ExprList pw)
  {
    this.statement.appendSql(pw);
    if (this.children != null)
      for (int i = 0; i < this.children.length; i++)
        this.children[i].writeTo(pw);
  }
}
