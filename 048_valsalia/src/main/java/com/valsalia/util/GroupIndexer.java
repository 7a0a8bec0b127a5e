/*
 * Sorts row numbers by multi-column keys using nested binary trees. Each tree orders rows by one
 * key column; rows equal at that column go into a subtree for the next column, and rows equal on
 * every column queue in the node's list. index.get(i) must be an Object[] of keys for row i with
 * at least desc.length entries, and desc[level] reverses the order at that column. orderedIndices
 * inserts every row, then reads the trees in order through collectIndices.
 */
package com.valsalia.util;

import java.sql.SQLException;

/**
 * 对顺序表按多列建立分层的二叉索引，用来得到排序后的行下标。
 */

public final class GroupIndexer {

  private int count;

  private TreeNode root = null;

  public static final ArrayObjectList selectDistinct(ArrayObjectList data,
      boolean[] desc, ObjectList index, String collation)
      throws SQLException {
    // An empty or one-row input is returned as the same instance.
    if (data.size() <= 1) {
      return data;
    }
    // Every row number appears once in uniques, rows with equal keys included, so newData has as
    // many rows as index.
    int[] uniques = orderedIndices(desc, index, collation);
    ArrayObjectList newData = new ArrayObjectList(uniques.length);
    for (int i = 0; i < uniques.length; i++) {
      newData.add(data.get(uniques[i]));
    }
    return newData;
  }

  private static final int[] orderedIndices(boolean[] desc, ObjectList index,
      String collation) throws SQLException {
    GroupIndexer indexer = new GroupIndexer();
    int len = index.size();
    for (int i = 0; i < len; i++) {
      indexer.insertRow(i, desc, index, 0, collation);
    }
    int[] uniques = new int[len];
    indexer.collectIndices(indexer.root, uniques, 0);
    return uniques;
  }

  private int collectIndices(TreeNode n, int[] arr, int i) {
    if (n.left != null) {
      i = collectIndices(n.left, arr, i);
    }
    // A node with a subtree emits its own row from there, because insertNode placed node.value
    // into the subtree when creating it.
    if (n.subtree == null) {
      arr[i++] = n.value;
      if (n.list != null) {
        for (int j = 0; j < n.list.size(); j++) {
          arr[i++] = n.list.get(j);
        }
      }
    }
    else {
      i = collectIndices(n.subtree.root, arr, i);
    }
    if (n.right != null) {
      i = collectIndices(n.right, arr, i);
    }
    return i;
  }

  private GroupIndexer() {
  }

  private void insertRow(int rowIndex, boolean[] desc, ObjectList index,
                           int level, String collation)
      throws SQLException {
    if (root == null) {
      root = new TreeNode(rowIndex);
    } else {
      insertNode(root, rowIndex, desc, index, level, collation);
    }
  }

  private void insertNode(TreeNode node, int value, boolean[] desc, ObjectList index,
                          int level, String collation)
      throws SQLException {
    int compareResult = ArrayUtil.compare(((Object[]) index.get(value))[level],
                                          ((Object[]) index.get(node.value))[level],
                                          collation);
    if (compareResult == 0) {
      level++;
      if (level >= desc.length) {
        if (node.list == null) {
          node.list = new IntQueue();
        }
        node.list.add(value);
      } else {
        if (node.subtree == null) {
          node.subtree = new GroupIndexer();
          // Inserts the node's own row first so both rows get ordered by the next column; e.g.
          // rows 0 (1,a) and 1 (1,b) tie on column 0, and in the subtree row 1 goes right of row
          // 0.
          node.subtree.insertRow(node.value, desc, index, level, collation);
        }
        node.subtree.insertRow(value, desc, index, level, collation);
      }
    } else if (desc[level]) {
      if (compareResult > 0) {
        if (node.left != null) {
          insertNode(node.left, value, desc, index, level, collation);
        } else {
          node.left = new TreeNode(value);
        }
      } else {
        if (node.right != null) {
          insertNode(node.right, value, desc, index, level, collation);
        } else {
          node.right = new TreeNode(value);
        }
      }
    } else {
      if (compareResult < 0) {
        if (node.left != null) {
          insertNode(node.left, value, desc, index, level, collation);
        } else {
          node.left = new TreeNode(value);
        }
      } else {
        if (node.right != null) {
          insertNode(node.right, value, desc, index, level, collation);
        } else {
          node.right = new TreeNode(value);
        }
      }
    }
    count++;
  }


  private int size() {
    return count;
  }

}
