/*
 * Tree node that links to a SelectNode parent and an array of child nodes; the static helpers
 * build or extend that child array from ObjectList contents.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class Node {
  protected SelectNode parent;
  protected Node[] children;

  protected Node(SelectNode parentNode) {
    this.parent = parentNode;
  }

  /**
   * Returns null, not an empty array, for a null or empty list.
   */
  protected static Node[] fromList(ObjectList childList) {
    Node[] childArray = null;
    if (childList != null && childList.size() > 0) {
      childArray = new Node[childList.size()];
      childList.toArray(childArray);
    }
    return childArray;
  }

  /**
   * Existing [A, B] plus new [C] gives [C, A, B]. An empty or null new list returns existingNodes
   * itself, and a null existing array gives fromList's copy of the new list.
   */
  protected static Node[] appendList(Node[] existingNodes, ObjectList newNodes) {
    if (newNodes == null || newNodes.size() == 0) {
      return existingNodes;
    }
    else if (existingNodes == null) {
      return fromList(newNodes);
    }
    else {
      // new nodes come first, followed by the existing ones
      Node[] result = new Node[existingNodes.length + newNodes.size()];
      newNodes.toArray(result);
      System.arraycopy(existingNodes, 0, result, newNodes.size(),
                       existingNodes.length);
      return result;
    }
  }
}
