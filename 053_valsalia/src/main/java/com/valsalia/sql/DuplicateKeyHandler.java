package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row context that may replace the record DBFIndex found holding a new row's unique key before
 * the row is refused as a duplicate.
 */
public interface DuplicateKeyHandler extends RowContext {

  /**
   * The record that really holds the key: position is the record the index found with key (0 none),
   * value the new row's key value, record the buffer the row was evaluated in, index the key's
   * index. The row is refused unless the answer is 0 or the row's own record.
   */
  int resolveDuplicate(int position, byte[] key, Object value, Object record, Object index, int deleteMode,
      String encoding) throws SQLException;
}
