/*
 * Wraps a SelectColumns expression that may have child nodes, and turns a list of nodes into an
 * array.
 */
package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

class ExprNode {
  protected SelectColumns expr;
  protected ExprNode[] children;

  protected ExprNode(SelectColumns expr) {
    this.expr = expr;
  }

  // Returns null for a null or empty list
  protected static ExprNode[] toArray(ArrayObjectList exprList) {
    ExprNode[] arr = null;
    if (exprList != null && exprList.size() > 0) {
      arr = new ExprNode[exprList.size()];
      // Fills the presized array in list order; its elements must be ExprNode instances.
      exprList.toArray(arr);
    }
    return arr;
  }
}
