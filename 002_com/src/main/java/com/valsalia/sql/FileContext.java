/*
 * Gives filter evaluation access to one record's key bytes: setKey stores a position and a slice
 * of a caller's array, and hasMore and fetchValue pass that slice to the table after checking that
 * the table is still open.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import java.sql.SQLException;

public class FileContext
  implements FilterSource {
    private transient IndexHost table;
  /**
   * Both this and getCount report the position last given to setKey, 0 before any call.
   */
  public int getRecordNumber() {
    return this.rowNumber;
  }

  public int getCount() {
    return this.rowNumber;
  }

  public FileContext(IndexHost table) {
    this.table = table;
  }

  private IndexHost getOpenTable() throws SQLException {
    // Every table access goes through here, so a closed table raises an SQLException naming it
    // instead of being read.
    if (this.table.isClosed()) {
         throw ErrorFactory.create(
            "Failed to access table " + this.table.getTableName() +
            " for it has been closed.",
            393216);
     }
    return this.table;
  }

  public transient int rowNumber;
  private transient byte[] keyData;
  private transient int keyOffset;
  private transient int keyLength;
  /**
   * Keeps the caller's array itself, so its bytes must stay unchanged while this context is in
   * use.
   */
  public void setKey(int position, byte[] keyData, int offset, int length) {
    this.rowNumber = position;
    this.keyData = keyData;
    this.keyOffset = offset;
    this.keyLength = length;
  }
  /**
   * Returns whether the table finds the stored slice blank.
   */
  public boolean hasMore() throws SQLException {
      return this.getOpenTable().isBlankBytes(this.keyData, this.keyOffset,
                                           this.keyLength);
  }

  public Object fetchValue(ResultValue state, int fromColumn, String charset) throws SQLException {
      return this.getOpenTable().readValue(this.keyData, this.keyOffset,
                                    this.keyLength, state, fromColumn, charset);
  }
}
