/*
 * Wraps one value as a comparable row; compareTo unwraps another Row to its value and uses
 * ArrayOps.compare, and if that throws, prints the error and returns 1, ordering this row after
 * the other.
 */
package com.valsalia.sql;

import com.valsalia.collect.IntAppender;

import java.sql.SQLException;

public abstract class Row implements IntAppender, Comparable {

  public Object value;

  protected Row(Object value) {
    this.value = value;
  }

  public abstract void removeIndex(int index);

  public int compareTo(Object value) {
    if (value instanceof Row) {
      value = ( (Row) value).value;
    }
    try {
      return com.valsalia.collect.ArrayOps.compare(this.value, value, null);
    }
    catch (SQLException ex) {
      System.err.println(ex);
    }
    return 1;
  }

}
