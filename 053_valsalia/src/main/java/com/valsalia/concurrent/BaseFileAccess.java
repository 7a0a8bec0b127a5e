package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Common state of the file accesses: the file's name, the open mode, the default lock timeout,
 * the monitor that guards the closed checks, and an attachment kept until close. beginOp/endOp
 * hold one operation lock so a seek and its transfer are not split by another thread.
 */
abstract class BaseFileAccess extends AbstractFileAccess
{
  protected final Object monitor = new Object();
  protected String fileName;
  protected int openMode;
  protected int defaultTimeout;
  protected Object attachment;
  private final ReentrantLock opLock = new ReentrantLock();

  protected BaseFileAccess(String fileName, int mode, int defaultTimeout)
  {
    this.fileName = fileName;
    this.openMode = mode;
    this.defaultTimeout = defaultTimeout;
  }

  @Override
  protected void beginOp() throws SQLException { opLock.lock(); }

  @Override
  protected void endOp() { if(opLock.isHeldByCurrentThread()) opLock.unlock(); }

  /** setMode reopens the file in any mode, so every mode is supported. */
  @Override
  public boolean supportsMode(int mode) throws SQLException { return true; }
}
