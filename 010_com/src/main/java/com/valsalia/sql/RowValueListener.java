/*
 * Callback for a table row, told when the row receives a value or is cleared.
 */
package com.valsalia.sql;

public interface RowValueListener {
  public void onValue(Object o);
  public void onClear();
}
