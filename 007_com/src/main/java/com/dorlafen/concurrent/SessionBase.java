/*
 * Base for session-backed remote file resources: the constructor stores the settings and options,
 * then initializes, and doInitialize here calls the subclass's connectSession. Callers invoke
 * execute with one of the OP_ codes; the short overloads pass no cause and attempt 0, leaving
 * retries to the subclass. Idle channels wait in idleChannels for reuse through recycle, and
 * closeAll destroys them all on release.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ExprList;

import java.sql.SQLException;

public abstract class SessionBase extends BaseResource
{
  public static final int OP_OPEN = 1;
  public static final int OP_STAT = 2;
  public static final int OP_LIST = 3;
  public static final int OP_DELETE = 4;
  public static final int OP_RENAME = 5;
  public static final int OP_DOWNLOAD = 6;
  public static final int OP_UPLOAD = 7;
  public static final int OP_RESERVED_8 = 8;
  public static final int OP_RESERVED_9 = 9;
  public static final int OP_RESERVED_10 = 10;
  protected ConnectionSettings settings;
  protected ConnectOptions connectInfo;
  protected Object session;
  protected final ExprList idleChannels = new ExprList();

  protected SessionBase(String name, AbstractFile file, int mode, int flags, ConnectOptions options)
    throws SQLException
  {
    // The idle timeout is raised to at least 30000: 10000 becomes 30000, while 45000 is kept.
    super(name, file, mode, flags, options, options.idleTimeout < 30000 ? 30000 : options.idleTimeout);
    // Both are set before initialize so connectSession can already read settings and connectInfo.
    this.settings = file.settings;
    this.connectInfo = options;
    initialize(mode, options);
  }

  public synchronized void setTimeout(int timeout)
    throws SQLException
  {
    touch();
  }

  // keeps a few idle channels for reuse and closes any beyond that
  protected void recycle(Object channel)
  {
    // The size check sits outside the lock; with 5 idle channels one more is still added, making
    // 6, and at 6 the channel is destroyed instead.
    if (channel != null)
      if (this.idleChannels.size() > 5)
      {
        destroy(channel);
      }
      else
        synchronized (this.idleChannels)
        {
          this.idleChannels.add(channel);
        }
  }

  public void release()
    throws SQLException
  {
    try
    {
      this.state = 4;
      closeAll();
    }
    finally
    {
      this.state = 1;
    }
  }

  protected void closeAll()
  {
    if (this.idleChannels.size() > 0)
      synchronized (this.idleChannels)
      {
        // Walking from the end means each remove(i) leaves the lower, unvisited indexes unchanged.
        for (int i = this.idleChannels.size() - 1; i >= 0; i--)
          destroy(this.idleChannels.remove(i));
      }
  }

  protected abstract void destroy(Object channel);

  protected void doInitialize(int mode, ConnectOptions options)
    throws SQLException
  {
    connectSession();
  }

  protected abstract void connectSession()
    throws SQLException;

  public Object execute(int operation, ConnectionSettings entry)
    throws SQLException
  {
    return execute(operation, entry, null, null, 0);
  }

  public Object execute(int operation, ConnectionSettings entry, Object argument)
    throws SQLException
  {
    return execute(operation, entry, argument, null, 0);
  }

  protected abstract Object execute(int operation, ConnectionSettings entry, Object argument, Exception cause, int attempt)
    throws SQLException;
}
