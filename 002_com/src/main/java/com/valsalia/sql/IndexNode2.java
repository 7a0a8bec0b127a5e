package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class IndexNode2 {

  protected SelectCommand entry;
  protected IndexNode2[] children;

  protected IndexNode2(SelectCommand state) {
    this.entry = state;
  }

  /**
   * Returns null, not an empty array, for a null or empty list.
   */
  protected static IndexNode2[] fromList(ObjectList list) {
    IndexNode2[] buf = null;
    if (list != null && list.getCount() > 0) {
      buf = new IndexNode2[list.getCount()];
      list.addAll(buf);
    }
    return buf;
  }

  /**
   * Returns list0 itself when nothing is added. The list's entries take the front of the new
   * array, followed by the existing ones.
   */
  protected static IndexNode2[] appendList(IndexNode2[] list0, ObjectList
                                 list) {
    if (list == null || list.getCount() == 0) {
      return list0;
    }
    if (list0 == null) {
      return fromList(list);
    }
    IndexNode2[] newBuf = new IndexNode2[list0.length + list.getCount()];
    list.addAll(newBuf);
    System.arraycopy(list0, 0, newBuf, list.getCount(), list0.length);
    return newBuf;
  }

  /**
   * Pre-order: this entry's SQL comes before its children's, in child order.
   */
  protected void collectInto(ObjectList list) {
    entry.writeSql(list);
    if (this.children != null) {
      for (int i = 0; i < children.length; i++) {
        children[i].collectInto(list);
      }
    }
  }
}
