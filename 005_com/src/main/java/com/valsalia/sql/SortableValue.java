/*
 * Comparable wrapper that orders by the wrapped value through ArrayUtil.compareValues. Another
 * SortableValue is unwrapped before comparing, and any other object is compared as is.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class SortableValue
    implements com.dorlafen.global.LongSink, Comparable {

  public Object value;

  public abstract void setPosition(long position);

  protected SortableValue(Object field) {
    this.value = field;
  }

  public int compareTo(Object to) {
    // If the comparison throws, the error is printed and the result stays 1, so this value sorts
    // after the other.
    int result = 1;
    Object t = to;
    if (t instanceof SortableValue) {
      t = ( (SortableValue) t).value;
    }

    try {
      result = com.dorlafen.global.ArrayUtil.compareValues(value, t, null);
    }
    catch (SQLException e) {
      System.err.println(e);
    }

    return result;
  }
}
