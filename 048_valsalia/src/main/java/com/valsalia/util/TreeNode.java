/*
 * Node of a GroupIndexer tree: row number, children, tied rows and next-column subtree.
 */
package com.valsalia.util;

/**
 * GroupIndexer 的结点表示
 */

class TreeNode {

  int value;

  TreeNode left = null;
  
  TreeNode right = null;
  
  IntQueue list = null;
  
  GroupIndexer subtree = null;

  TreeNode(int value) {
    this.value = value;
  }
  
}
