package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The base of the stores on one named file: its name, the access mode it is open in (0 to 3 read
 * and write, others read only), the lock wait time, and the guard that keeps a seek and the read
 * or write after it together.
 */
abstract class AbstractStore extends AccessBase{
  protected final String fileName;
  protected int accessMode;
  protected final int timeout;
  /** Guards opening and closing of the underlying file. */
  protected final Object monitor = new Object();
  /** The open context this store belongs to, dropped on close. */
  protected Object context;

  private final ReentrantLock access = new ReentrantLock();

  protected AbstractStore(String fileName, int mode, int timeout){
    this.fileName = fileName;
    this.accessMode = mode;
    this.timeout = timeout;
  }

  protected void beginAccess() throws SQLException{
    access.lock();
  }

  protected void endAccess(){
    access.unlock();
  }

  /** A store open for writing allows every mode; a read-only one only the read-only modes. */
  public boolean isModeAllowed(int mode) throws SQLException{
    return accessMode <= 3 || mode > 3;
  }

  public String toString(){
    return fileName;
  }
}
