package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;

public abstract class OpenableResource extends BaseHandle
{
  // 1 idle, 2 initializing, 3 ready, 4 closing
  protected int state = 1;

  protected OpenableResource(String name, String type, int mode, int flags, int limit)
    throws SQLException
  {
    super(name, type, mode, flags, limit);
  }

  public abstract void setTimeout(int timeout)
    throws SQLException;

  /** Whether the resource reads through a buffer; a change of access mode ends it. */
  protected boolean bufferedMode;

  /** Sets the access mode the resource's files are used in (a statement's setLimit), through setTimeout. */
  protected void setPosition(int mode)
    throws SQLException
  {
    setTimeout(mode);
  }

  public final synchronized void initialize(int mode, ConnectOptions options)
    throws SQLException
  {
    touch();
    int waited = 0;
    while (this.state != 3)
    {
      if (this.state == 1)
      {
        this.state = 2;
        try
        {
          doInitialize(mode, options);
          this.state = 3;
        }
        finally
        {
          // A failed load leaves the resource idle, so the next initialize loads it again.
          if (this.state != 3)
            this.state = 1;
        }
        break;
      }
      try
      {
        Thread.sleep(20L);
        waited += 20;
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        throw ExceptionFactory.create("ExecutionContext Interrupted Exception: interrupted while waiting to initialize " + getDisplayName() + ".", 721152);
      }
      if (waited > options.waitTimeout)
        throw ExceptionFactory.create("ExecutionContext Interrupted Exception: beyond " + options.waitTimeout + " msecs to initialize " + getDisplayName() + ".", 721152);
    }
  }

  protected abstract void doInitialize(int mode, ConnectOptions options)
    throws SQLException;
}
