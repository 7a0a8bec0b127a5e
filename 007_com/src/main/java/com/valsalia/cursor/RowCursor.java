package com.valsalia.cursor;

import java.sql.SQLException;

/**
 * A cursor over the row ids an index or a filter selected.
 */
public interface RowCursor {
  /** The number of row ids. */
  long getSize();

  /** Moves before the first row id. */
  void reset() throws SQLException;

  /** Moves after the last row id. */
  void mark() throws SQLException;

  /** The position, 0 before the first row id. */
  long getOffset() throws SQLException;

  /** Moves by offset row ids; false when that leaves the ids. */
  boolean skip(long offset) throws SQLException;

  /** The current row id as bytes. */
  byte[] getBytes() throws SQLException;

  /** The current row id. */
  long getCurrentValue() throws SQLException;
}
