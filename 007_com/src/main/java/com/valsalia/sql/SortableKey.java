/*
 * A key that orders by its wrapped value, comparing against another SortableKey's key or a bare
 * value through ArgumentUtil.compare. Subclasses record the row or rows that hold the key.
 */
package com.valsalia.sql;

public abstract class SortableKey
    implements com.dorlafen.global.IdSet, Comparable {

  public Object key;

  protected SortableKey(final Object keyObject) {
    key = keyObject;
  }

  public int compareTo(Object o) {
    if (o instanceof SortableKey) {
      o = ( (SortableKey) o).key;
    }
    try {
      return com.dorlafen.global.ArgumentUtil.compare(this.key, o, null);
    }
    catch (java.sql.SQLException ex) {
      System.err.println(ex);
      return 1;
    }
  }

  public abstract void setRowIndex(long row);
}
