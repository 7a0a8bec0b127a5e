/*
 * Holds a named file behind a latch built with a count of 1 and a timeout; callers take it with
 * acquire and give it back with release around each access. A null latch marks the file as closed:
 * acquire then throws and release does nothing. changeMode decides whether a requested mode needs
 * the file reopened and, when it does, passes the possibly adjusted mode to the subclass through
 * applyMode.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class LockedFile extends ByteStream {
  protected Object lock;

  protected Latch latch;

  protected String fileName;

  protected int mode;

  public String toString() {
    return fileName;
  }

  protected LockedFile(String fn, int mode, int timeout) {
    this.lock = new Object();
    this.latch = null;
    this.fileName = null;
    this.mode = 6;
    this.fileName = fn;
    this.mode = mode;
    this.latch = new Latch(1, timeout);
  }

  /**
   * An interrupt during the first wait is swallowed and the wait is retried once; a second
   * interrupt becomes an SQLException carrying its message.
   */
  protected void acquire() throws SQLException {
    if (this.latch == null)
      throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(this.fileName).append(" for it has been closed.").toString(), 393216);
    try {
      this.latch.acquire();
    } catch (InterruptedException e) {
      try {
        this.latch.acquire();
      } catch (InterruptedException e2) {
        throw SQLState.SQLException(e2.getMessage(), 721152);
      }
    }
  }

  /** Reopens the file in another mode. */
  protected abstract void applyMode(int newMode) throws SQLException;

  protected void release() {
    if (this.latch != null)
      this.latch.release();
  }

  /**
   * Returns true only when applyMode was called. From modes 0 or 2, requests for 0 to 3 are
   * refused and 5 or 6 are lowered to 3. From 1 or 3, nothing changes. From any other mode,
   * requests for 0 to 3 become 3 and 5 or 6 are refused. Example: current 4 with new 2 reopens as
   * 3, and current 0 with new 4 reopens as 4.
   */
  public boolean changeMode(int newMode) throws SQLException {
    if (this.mode == newMode)
      return false;
    switch (this.mode) {
      case 0:
      case 2:
        switch (newMode) {
          case 0:
          case 1:
          case 2:
          case 3:
            return false;
          case 5:
          case 6:
            newMode = 3;
            applyMode(newMode);
            return true;
          default:
            applyMode(newMode);
            return true;
        }
      case 1:
      case 3:
        return false;
      default:
        switch (newMode) {
          case 0:
          case 1:
          case 2:
          case 3:
            newMode = 3;
            applyMode(newMode);
            return true;
          case 5:
          case 6:
            return false;
          default:
            applyMode(newMode);
            return true;
        }
    }
  }
}
