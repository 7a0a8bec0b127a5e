package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A table that the sessions of a VM share through its pool. Each open counts once; the last
 * release closes it and takes it out of the pool.
 */
public abstract class SharedTable {
  private final String tableName;
  protected int cursorType;
  protected int accessMode;
  protected int lockType;
  private volatile boolean closed;
  private int useCount;
  private String key;

  protected SharedTable(String tableName, String path, int cursorType, int accessMode, int lockType) {
    this.tableName = tableName;
    this.cursorType = cursorType;
    this.accessMode = accessMode;
    this.lockType = lockType;
  }

  /** The pool this table belongs to. */
  protected abstract TablePool newMetaFactory();

  public String getTableName() {
    return tableName;
  }

  public boolean isClosed() {
    return closed;
  }

  synchronized void acquired(String key) {
    this.key = key;
    useCount++;
  }

  String getKey() {
    return key;
  }

  /**
   * Gives back one use of the table: mode is how it was opened and handle the cursor giving it
   * back. The last one closes the table.
   */
  public void release(int mode, int handle) throws SQLException {
    boolean last;
    TablePool pool = newMetaFactory();
    synchronized (pool != null ? pool : this) {
      synchronized (this) {
        useCount--;
        last = useCount <= 0;
      }
      if (last && pool != null) {
        pool.remove(this);
      }
    }
    if (last) {
      close();
    }
  }

  public void close() throws SQLException {
    closed = true;
  }
}
