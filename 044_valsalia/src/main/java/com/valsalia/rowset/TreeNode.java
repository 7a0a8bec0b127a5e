/*
 * Tree node for RowSorter: a row index, two children, tied rows or a next-column subtree.
 */
package com.valsalia.rowset;

import com.valsalia.global.IntList;

/**
 * <p>排序二叉树的节点</p>
 */
class TreeNode
{
  int rowIndex;
  TreeNode left = null;
  TreeNode right = null;
  IntList rows = null;
  RowSorter subtree = null;

  TreeNode(int rowIndex)
  {
    this.rowIndex = rowIndex;
  }
}
