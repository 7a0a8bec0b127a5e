/*
 * Row buffer whose cursor operations each go through the locking table of its TableAccess, passing
 * this object or its record bytes.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

public class ResultCursor2 extends ObjectRowBuffer implements ResultCursor {
  public byte[] data;
  public TableAccess connection;

  public ResultCursor2(TableAccess tableAccess, int position, byte[] bytes, Object[] values, Object[] defaults, int n,
      String label) {
    this.connection = tableAccess;
    this.index = position;
    this.data = ArrayUtil.copyOf(bytes);
    this.values = values;
    this.defaults = defaults;
    // Offset by 2000, so n = 5 gives lock mode 2005, which matches passes to acquireLock.
    this.lockMode = n + 2000;
    this.label = label;
  }

  public void setUpdatable(boolean updatable) throws SQLException {
    this.connection.getLockingTable().updateRecord(this, updatable);
  }

  public void closeCursor() throws SQLException {
    this.connection.getLockingTable().deleteRecord(this);
  }

  /**
   * Reports whether insertRecord accepted this cursor.
   */
  public boolean isAvailable() throws SQLException {
    return this.connection.getLockingTable().insertRecord(this);
  }

  /**
   * True only when the record size of data is positive and a lock is obtained; with size zero no
   * lock is attempted.
   */
  public boolean matches(Object object) throws SQLException {
    LockingTableBase lockingTableBase = this.connection.getLockingTable();
    return lockingTableBase.getRecordSize(this.data) > 0 && lockingTableBase.acquireLock(object, this.data, false,
        this.lockMode) != null;
  }

  public void apply(Object object) throws SQLException {
    this.connection.getLockingTable().validateEntry(object, this.data);
  }
}
