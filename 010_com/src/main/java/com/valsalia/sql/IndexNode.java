/*
 * Base for the nodes of a paged index tree, where each node keeps its cache, its parent and its
 * page id. The constructor counts depth from the parent and fails with error 143360 when a child
 * has its parent's page id or the depth passes 768, so a looping page chain cannot recurse without
 * end.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;

public abstract class IndexNode {

  protected NodeCache index;
  public IndexNode parent = null;
  public long pageId = 0;
  private int depth = 0;
  private final static int MAX_DEPTH = 768;

  protected IndexNode(NodeCache index, IndexNode parent, long pageId) throws
      SQLException {
    this.index = index;
    this.parent = parent;
    this.pageId = pageId;
    if (parent != null) {
      depth = parent.depth + 1;
      if (this.pageId == parent.pageId ||
          depth > MAX_DEPTH) {
        if (depth > MAX_DEPTH) {
          throw ErrorFactory.create("Please reindex index expression " + index.description +
                                          ": Stopped at:" + parent.pageId +
                                          " for node depth bigger than " + MAX_DEPTH, 143360);
        }
        throw ErrorFactory.create("Please reindex index expression " + index.description + ": Found some recursive information at:" +
                                        parent.pageId, 143360);
      }
    }
  }

  /**
   * Adjusts a split position: 0 becomes 1, rowCount + 1 becomes rowCount - 1, rowCount becomes
   * rowCount - 1, and any other value snaps to a third, a half or two thirds of rowCount; for
   * rowCount 62, at 30 becomes 31.
   */
  protected static final int computeSplitPoint(int at, int rowCount) {
    if (at == 0) {
      at += 1;
    }
    else if (at == rowCount + 1) {
      at -= 2;
    }
    else if (at == rowCount) {
      at -= 1;
    }
    else if (at > rowCount * 2 / 3) {
      at = rowCount * 2 / 3;
    }
    else if (at > rowCount / 3) {
      at = rowCount / 2;
    }
    else {
      at = rowCount / 3;
    }
    return at;
  }

}
