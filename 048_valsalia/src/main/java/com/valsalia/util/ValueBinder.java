package com.valsalia.util;

import java.sql.SQLException;

/**
 * Takes a value for a column: RowBuffer records the column index as a row, SortBuffer sets up
 * the aggregate of that slot.
 */
public interface ValueBinder {

  void setValue(int columnIndex, int type, String value) throws SQLException;
}
