/*
 * Reads a column's value in the current row and reports insert-row, before-first and row-count
 * state; BaseRowSet implements it and ColumnInfo.evaluate reads through it.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface RowAccessor
{
  Object getValue(ColumnInfo column,int n,String string) throws SQLException;

  boolean isOnInsertRow() throws SQLException;

  boolean isBeforeFirst() throws SQLException;

  int getRowCount() throws SQLException;
}
