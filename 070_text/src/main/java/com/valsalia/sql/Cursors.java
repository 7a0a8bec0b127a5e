package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Releasing cursors that may not have been opened.
 */
public final class Cursors {
  private Cursors() {
  }

  /** Releases the cursor and what it holds; null is passed over. */
  public static void release(TableCursor cursor, int mode) throws SQLException {
    if (cursor != null) {
      cursor.release(mode);
    }
  }
}
