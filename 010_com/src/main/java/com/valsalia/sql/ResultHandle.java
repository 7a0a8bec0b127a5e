/*
 * Holds one pending row change: the connection, a position, an optional RangeLock, a key value and
 * two row payloads. It passes itself to the connection's table handle to commit, roll back or
 * flush the lock. The payloads are read either as Object[] or as BytesValue, depending on the
 * accessor called, so calling the wrong one fails with a ClassCastException.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectUtil;
import com.valsalia.storage.RangeLock;
import java.sql.SQLException;

public class ResultHandle {
  public AbstractTableAccess connection;
  public int position;
  public RangeLock buffer;
  public Object data;

  public final Object rowsA;
  public final Object rowsB;
  public int count;
  public int sequence;
  public String tableName;

  public byte[] getBytes() {
    return ValueUtil.toByteArray(data);
  }

  public long getLong() {
    return ValueUtil.toLongValue(data);
  }

  public String getString() {
    return ValueUtil.toStringValue(data);
  }

  /**
   * Decided by ValueUtil.isNegative on the long form of data.
   */
  public boolean isTrue() {
    return ValueUtil.isNegative(getLong());
  }

  public Object[] getRowsA() {
    return (Object[]) rowsA;
  }

  public Object[] getRowsB() {
    return (Object[]) rowsB;
  }

  public BytesValue getRecordA() {
    return (BytesValue) rowsA;
  }

  public BytesValue getRecordB() {
    return (BytesValue) rowsB;
  }

  public byte[] getBytesA() {
    return getRecordA().getBytes();
  }

  public byte[] getBytesB() {
    return getRecordB().getBytes();
  }

  public ResultHandle(AbstractTableAccess connection,
                        RangeLock buffer, int position, long data, Object rowsA,
                        Object rowsB, int count, int sequence, String tableName) {
    // Boxes the long key and delegates, so both constructors store data the same way.
    this(connection, buffer, position, ObjectUtil.boxLong(data), rowsA, rowsB,
         count, sequence, tableName);
  }

  public ResultHandle(AbstractTableAccess connection,
                        RangeLock buffer, int position, Object data, Object rowsA,
                        Object rowsB, int count, int sequence,
                        String tableName) {
    this.connection = connection;
    this.buffer = buffer;
    this.position = position;
    // data is stored through ValueUtil.copyValue rather than as the passed reference.
    this.data = ValueUtil.copyValue(data);
    this.rowsA = rowsA;
    this.rowsB = rowsB;
    this.count = count;
    // sequence is stored with 2000 added, so passing 5 stores 2005.
    this.sequence = sequence + 2000;
    this.tableName = tableName;
  }

  /**
   * commit and rollback pass this handle to the connection's table handle: commit writes the
   * pending change (applyRowChange), rollback undoes it (writeChange; a deferred change that never
   * reached the file only gives back its row).
   */
  public void commit(boolean flag) throws SQLException {
    connection.getTableHandle().applyRowChange(this);
  }

  public void rollback() throws SQLException {
    connection.getTableHandle().writeChange(this, false);
  }

  /**
   * Hands data and buffer to setLock once and then drops the buffer, so a second call does
   * nothing.
   */
  public void flush() throws SQLException {
    if (buffer != null) {
      connection.getTableHandle().setLock(data, buffer);
      buffer = null;
    }
  }
}
