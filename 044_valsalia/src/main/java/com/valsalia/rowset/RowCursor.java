/*
 * Declares reset, release, row and column counts, and a per-column null test for row cursors.
 */
package com.valsalia.rowset;

import java.sql.SQLException;

public abstract interface RowCursor
{
  public void reset() throws SQLException;

  public void release() throws SQLException;

  public int getRowCount() throws SQLException;

  public int getColumnCount();

  public boolean isNull(int columnIndex) throws SQLException;
}
