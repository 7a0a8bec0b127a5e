/*
 * Tree of select commands whose collectInto writes each node's SQL before its children's, depth
 * first.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class SelectCommandNode {

  protected SelectCommand entry;
  protected SelectCommandNode[] children;

  protected SelectCommandNode(SelectCommand state) {
    this.entry = state;
  }

  /**
   * Returns null, not an empty array, for a null or empty list.
   */
  protected static SelectCommandNode[] fromList(ObjectList list) {
    SelectCommandNode[] buf = null;
    if (list != null && list.getCount() > 0) {
      buf = new SelectCommandNode[list.getCount()];
      list.addAll(buf);
    }
    return buf;
  }

  /**
   * New items come first: list0 of 2 and a list of 3 give 5 slots, with list's items at 0 to 2 and
   * list0's at 3 and 4.
   */
  protected static SelectCommandNode[] appendList(SelectCommandNode[] list0, ObjectList
                                 list) {
    if (list == null || list.getCount() == 0) {
      return list0;
    }
    if (list0 == null) {
      return fromList(list);
    }
    SelectCommandNode[] newBuf = new SelectCommandNode[list0.length + list.getCount()];
    list.addAll(newBuf);
    System.arraycopy(list0, 0, newBuf, list.getCount(), list0.length);
    return newBuf;
  }

  protected void collectInto(ObjectList list) {
    entry.writeSql(list);
    if (this.children != null) {
      for (int i = 0; i < children.length; i++) {
        children[i].collectInto(list);
      }
    }
  }
}
