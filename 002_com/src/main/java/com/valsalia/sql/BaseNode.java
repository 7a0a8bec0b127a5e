/*
 * Base for index tree nodes: each node keeps its index file, its parent and its file position, and
 * the constructor derives its depth from the parent chain. Construction fails with a reindex error
 * (code 143360) when a node has its parent's position or lies more than 768 levels deep, so walks
 * over a damaged index stop instead of looping.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;

import java.sql.SQLException;

public abstract class BaseNode {
  protected IndexFile table;
  public BaseNode parent = null;
  public long position = 0;
  private int depth = 0;
  private final static int MAX_DEPTH = 768;

  protected BaseNode(IndexFile table, BaseNode parent,
                     long position) throws SQLException {
    this.table = table;
    this.parent = parent;
    this.position = position;
    if (parent != null) {
      // The root has no parent and keeps depth 0, so a grandchild of the root has depth 2.
      this.depth = parent.depth + 1;
      // a node pointing to its parent's position or a too deep chain means a damaged index
      if (this.position == parent.position
          || this.depth > MAX_DEPTH) {
        if (this.depth > MAX_DEPTH) {
          throw ErrorFactory.create(
              "Please reindex index expression " + table.expression +
              ": Stopped at:" + parent.position + " for node depth bigger than " +
              MAX_DEPTH,
              143360
              );
        }
        else {
          throw ErrorFactory.create(
              "Please reindex index expression " + table.expression +
              ": Found some recursive information at:" + parent.position,
              143360
              );
        }
      }
    }
  }

}
