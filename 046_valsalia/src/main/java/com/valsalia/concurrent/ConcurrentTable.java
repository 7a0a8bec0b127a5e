package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A table that the connections of this VM share: one object in its pool (getDefaults) under its key,
 * opened on a file with the cursor type, store mode and lock type it is given. Each use taken from
 * the pool is given back with release; the last one closes the table.
 */
public abstract class ConcurrentTable {
  /** The key the table is kept under in its pool. */
  protected final String key;
  /** The path of the table's file. */
  protected final String path;
  protected final int cursorType;
  protected int accessMode;
  protected int lockType;
  private volatile boolean closed;

  protected ConcurrentTable(String key, String path, int cursorType, int accessMode, int lockType){
    this.key = key;
    this.path = path;
    this.cursorType = cursorType;
    this.accessMode = accessMode;
    this.lockType = lockType;
  }

  /** The pool the table is kept in. */
  protected abstract ObjectPool getDefaults();

  /** The name of the table: its file's name without the extension. */
  public String getTableName(){
    return new FileNode(path).getTableName();
  }

  public boolean isClosed(){
    return closed;
  }

  public void close() throws SQLException{
    closed = true;
  }

  /**
   * Gives back one use, taken with openType and timeout (neither is needed to give it back); the
   * last use closes the table.
   */
  public void release(int openType, int timeout) throws SQLException{
    if(getDefaults().release(key, this)){
      close();
    }
  }
}
