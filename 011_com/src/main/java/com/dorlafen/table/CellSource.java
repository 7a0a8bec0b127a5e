/*
 * Supplies a cell value looked up by column index and column name.
 */
package com.dorlafen.table;

import java.sql.SQLException;

public interface CellSource
{
  Object getCell (int columnIndex, String column) throws SQLException;
}
