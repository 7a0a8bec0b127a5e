/*
 * Opens a file through a DirectSource as a FileHandle and forwards seek, read, write, length and
 * region locking to it, converting each IOException into an SQLException. The handle is shared
 * state guarded by the inherited lock during close and mode changes; close sets it to null, after
 * which lock calls report a closed file. isLocked probes a region by trying to lock it and
 * releasing it at once.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * ProxyFile is a LockedFile whose file operations and region locks are
 * carried out through a FileHandle.
 */
class ProxyFile extends LockedFile
{
  private DirectSource source = null;
  private FileHandle handle = null;

  private static String openMode(int mode)
  {
    switch (mode)
    {
      case 0:
      case 2:
        return "w";
      case 1:
      case 3:
        return "rw";
      default:
        return "r";
    }
  }

  public ProxyFile(DirectSource file, int mode, int extra) throws SQLException
  {
    super(file.getName(), mode, extra);
    this.source = file;
    try
    {
      // The FileHandle constructor throws IOException when the client returns a negative id, which
      // becomes an SQLException here.
      handle = new FileHandle(file, mode);
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public void close() throws SQLException
  {
    try
    {
      synchronized(lock)
      {
        // The handle is set to null even if its close throws, and source and latch are dropped in
        // the outer finally.
        if (handle != null)
          try
          {
            handle.close();
          }
          finally
          {
            handle = null;
          }
      }
    }
    catch (IOException ex)
    {
      throw toSQLException(ex);
    }
    finally
    {
      source = null;
      latch = null;
    }
  }

  protected void applyMode(int mode) throws SQLException
  {
    if (this.mode == mode)
    {
      return;
    }
    acquire();
    try
    {
      synchronized(lock)
      {
        // The handle is closed and reopened with the new mode; this.mode changes only after the
        // new handle opens.
        handle.close();
        handle = null;
        handle = new FileHandle(source, mode);
      }
      this.mode = mode;
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
    finally
    {
      release();
    }
  }

  public void seek(long position) throws SQLException
  {
    try
    {
      // FileHandle.seek passes the position to the client's lockRange and throws when that fails.
      handle.seek(position);
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public int read(byte[] bytes, int offset, int length) throws SQLException
  {
    try
    {
      return handle.read(bytes, offset, length);
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public void write(byte[] bytes, int offset, int length) throws SQLException
  {
    try
    {
      handle.write(bytes, offset, length);
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public void setLength(long length) throws SQLException
  {
    try
    {
      handle.setLength(length);
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public long length() throws SQLException
  {
    try
    {
      return handle.length();
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public LockHandle lockRegion(Object owner, long offset, long length,
                                boolean shared, int timeout) throws SQLException
  {
    try
    {
      synchronized (lock)
      {
        if (handle == null)
          throw SQLState.SQLException("Failed to access file " + fileName
              + " for it has been closed.",
                                      393216);
      }
      try
      {
        // The timeout goes to FileHandle, where 0 means one second of retries every 5
        // milliseconds.
        if(! handle.tryLockRegionWait(offset, length, shared, timeout))
        {
          throw SQLState.SQLException("Failed to lock the data region["
              + offset + "," + (offset + length) + "] of " + fileName,
                721152);
        }
        return new RegionHandle(owner, this, offset, length, shared);
      }
      catch (NullPointerException npe)
      {
        // The handle can be set to null by a concurrent close after the check above, which shows
        // up as a NullPointerException.
        throw SQLState.SQLException("Failed to access file " + fileName
                                     + " for it has been closed.",
                                     393216);
      }
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  protected void unlockRegion(long offset, long length) throws SQLException
  {
    try
    {
      synchronized (lock)
      {
        if (handle == null)
          throw SQLState.SQLException("Failed to access file " + fileName
              + " for it has been closed.",
                                      393216);
        // The unlock result is not checked; only an IOException is reported.
        handle.unlockRegion(offset, length);
      }
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public boolean isLocked(long offset, long length, boolean shared)
    throws SQLException
  {
    try
    {
      synchronized (lock)
      {
        if (handle == null)
          throw SQLState.SQLException("Failed to access file " + fileName
              + " for it has been closed.",
                                      393216);
        // If the lock can be taken the region was free, so it is released at once and false
        // returned.
        if (handle.tryLockRegion(offset, length, shared))
        {
          handle.unlockRegion(offset, length);
          return false;
        }
      }
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
    // Reached when the lock attempt fails, so the region counts as locked.
    return true;
  }
}
