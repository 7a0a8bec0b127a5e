/*
 * Sorts a row list by building a binary tree over the rows' key arrays and reading it in order.
 * Rows are inserted in index order, and each comparison uses one key column. When a row ties with
 * a node, it goes to a nested RowSorter keyed on the next column, or, at the last column, onto the
 * node's tie list, so equal rows keep their input order. The in-order walk fills an index array,
 * and sortRowSet uses it to pick rows from the input list.
 */
package com.valsalia.rowset;

import com.valsalia.global.IntList;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BaseList;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * <p>行排序器</p>
 */
public final class RowSorter
{
  private int nodeCount;
  private TreeNode root = null;

  public static final ObjectList sortRowSet(ObjectList rows, boolean[] asc,
                                            BaseList columns,
                                            String strCompareMode) throws
      SQLException
  {
    // 少于两行时无需排序
    if (rows.size() <= 1)
    {
      return rows;
    }

    // columns holds one Object[] of key values per row, in the same order as rows, and asc holds
    // one flag per key column. The order array is as long as columns.
    final int[] order = RowSorter.buildOrder(asc, columns, strCompareMode);
    ObjectList newRows = new ObjectList(order.length);
    for (int i = 0; i < order.length; ++i)
    {
      newRows.add(rows.get(order[i]));
    }
    return newRows;
  }

  private static final int[] buildOrder(boolean[] asc, BaseList columns,
                                        String strCompareMode) throws
      SQLException
  {
    RowSorter rs = new RowSorter();
    // Rows are inserted as 0, 1, 2 and so on, so among ties earlier rows come before later ones.
    int rowCount = columns.size();
    for (int i = 0; i < rowCount; ++i)
    {
      rs.insert(i, asc, columns, 0, strCompareMode);
    }
    final int[] order = new int[rowCount];
    rs.collectOrder(rs.root, order, 0);
    return order;
  }

  // 中序遍历，按排序后的顺序收集行号
  private int collectOrder(TreeNode node, final int[] nodes, int count)
  {
    if (node.left != null)
    {
      count = collectOrder(node.left, nodes, count);
    }

    // A node with a subtree emits nothing itself: its own row was re-inserted into that subtree
    // and is collected from there.
    if (node.subtree == null)
    {
      nodes[count++] = node.rowIndex;
      if (node.rows != null)
      {
        for (int i = 0; i < node.rows.size(); ++i)
        {
          nodes[count++] = node.rows.get(i);
        }
      }
    }
    else
    {
      count = collectOrder(node.subtree.root, nodes, count);
    }

    if (node.right != null)
    {
      count = collectOrder(node.right, nodes, count);
    }

    return count;
  }

  private RowSorter()
  {
  }

  private void insert(int row, boolean[] asc, BaseList columns, int colIndex,
                      String strCompareMode) throws SQLException
  {
    if (root == null)
    {
      root = new TreeNode(row);
    }
    else
    {
      insertNode(root, row, asc, columns, colIndex, strCompareMode);
    }
  }

  private void insertNode(TreeNode node, int row, boolean[] asc,
                          BaseList columns, int colIndex,
                          String strCompareMode) throws SQLException
  {
    // Compares the new row's key with the node's key in the current column only, passing the
    // string comparison mode to ArrayUtil.compare.
    int result = ArrayUtil.compare( ( (Object[]) columns.get(row))[colIndex],
                                                 ( (Object[]) columns.get(node.
        rowIndex))[colIndex],
                                                 strCompareMode);
    if (result == 0)
    {
      // 当前列相等时，按下一列在子树中排序；已是最后一列则并入同一节点
      ++colIndex;
      if (colIndex >= asc.length)
      {
        if (node.rows == null)
        {
          node.rows = new IntList(4);
        }
        node.rows.add(row);
      }
      else
      {
        if (node.subtree == null)
        {
          node.subtree = new RowSorter();
          // The node's own row is inserted first, so the subtree orders it against the newcomer on
          // the next column. If rows 0 and 2 tie on column 0, the subtree holds both, ordered by
          // column 1.
          node.subtree.insert(node.rowIndex, asc, columns, colIndex,
                              strCompareMode);
        }
        node.subtree.insert(row, asc, columns, colIndex, strCompareMode);
      }
    }
    else if (asc[colIndex])
    {
      // With asc true, a row comparing greater than the node goes left and is collected first;
      // with asc false, a row comparing less goes left. Ties never reach this branch.
      if (result > 0)
      {
        if (node.left != null)
        {
          insertNode(node.left, row, asc, columns, colIndex, strCompareMode);
        }
        else
        {
          node.left = new TreeNode(row);
        }
      }
      else
      {
        if (node.right != null)
        {
          insertNode(node.right, row, asc, columns, colIndex, strCompareMode);
        }
        else
        {
          node.right = new TreeNode(row);
        }
      }
    }
    else
    {
      if (result < 0)
      {
        if (node.left != null)
        {
          insertNode(node.left, row, asc, columns, colIndex, strCompareMode);
        }
        else
        {
          node.left = new TreeNode(row);
        }
      }
      else
      {
        if (node.right != null)
        {
          insertNode(node.right, row, asc, columns, colIndex, strCompareMode);
        }
        else
        {
          node.right = new TreeNode(row);
        }
      }
    }
    // Counts every call, recursive descents included, not distinct nodes.
    ++nodeCount;
  }

  private int getNodeCount()
  {
    return nodeCount;
  }
}
