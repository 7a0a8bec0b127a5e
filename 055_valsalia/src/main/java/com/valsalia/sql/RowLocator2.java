/*
 * Reads fields of one table row through AbstractTable3, addressed by the bookmark and key set by
 * setBookmark. Each access first checks that the table is not locked.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class RowLocator2 implements ValueReader {
  private transient AbstractTable3 table;
  public transient byte[] bookmark;
  private transient byte[] key;

  /**
   * A locked table fails with SQLException code 393216, with a message naming the table.
   */
  private AbstractTable3 openTable() throws SQLException {
    if (this.table.isLocked()) {
      throw SQLState.SQLException(new StringBuffer().append(
          "Failed to access table ").append(this.table.getName()
          ).append(
          " for it has been closed.").toString(),
          393216);
    }
    return this.table;
  }

  public byte[] getBookmark() {
    return this.bookmark;
  }

  /**
   * Any SQLException, including the locked-table one, becomes a length of 0.
   */
  public int available() {
    try {
      return this.openTable().getRecordLength(this.bookmark);
    } catch (SQLException e) {
      return 0;
    }
  }

  public RowLocator2(AbstractTable3 table) {
    this.table = table;
  }

  public void setBookmark(byte[] bookmark, byte[] key) {
    this.bookmark = bookmark;
    this.key = key;
  }

  public boolean isBeforeFirst() throws SQLException {
    return this.openTable().isNullKey(this.key);
  }

  /**
   * Asks isLocked with the bookmark, whereas isBeforeFirst tests the key.
   */
  public boolean isAfterLast() throws SQLException {
    return this.openTable().isLocked(this.bookmark);
  }

  public Object readValue(Row columnDescriptor, int n, String name) throws SQLException {
    return this.openTable().readField(this.key, columnDescriptor, n, name);
  }
}
