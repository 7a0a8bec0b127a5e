/*
 * Keeps a storage file open through a native file handle and turns its I/O failures into SQL
 * exceptions. The shared lock monitor guards closing or swapping the handle and the closed checks
 * in lock, unlockRegion and isLocked. Seeks, reads, writes and length calls use the current handle
 * without that monitor. Region locks are taken natively and handed out as RegionLock objects,
 * which later call unlockRegion.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class FileStorage extends BaseStorage
{
  private File file = null;
  private JNIFile jniFile = null;

  private static String toAccessMode (int mode)
  {
    switch (mode)
    {
      case 0:
      case 2:
        return "w";
      case 1:
      case 3:
        return "rw";
    }
    return "r";
  }

  public File getFile ()
  {
    return this.file;
  }

  public FileStorage (String name, File file, int mode, int lock_mode) throws SQLException
  {
    super (name, mode, lock_mode);
    this.file = file;
    // If the native open fails, the IOException becomes an SQLException and construction fails.
    try {
      this.jniFile = new JNIFile (this.file, mode);
    }
    catch (IOException ex) {
      throw toSqlException (ex);
    }
  }

  @Override
  protected void closeFile () throws SQLException
  {
    try {
      synchronized (lock) {
        // The handle field is cleared in finally, so a failed close still leaves the storage
        // marked closed; file and cache are dropped in every case.
        if (this.jniFile != null)
          try {
            this.jniFile.close ();
          } finally {
            this.jniFile = null;
          }
      }
    }
    catch (IOException ioe) {
      throw toSqlException (ioe);
    } finally {
      this.file = null;
      cache = null;
    }
  }

  @Override
  public void reopen (int mode) throws SQLException
  {
    // Reopening happens only when the mode changes; waitForLock(0) is held across the swap and
    // released in finally, even when opening fails.
    if (getMode () != mode)
    {
      waitForLock (0);
      try {
        synchronized (lock) {
          this.jniFile.close ();
          this.jniFile = null;
          this.jniFile = new JNIFile (this.file, mode);
        }
        // The mode value changes only after the new handle is open; if opening throws, jniFile
        // stays null and the old mode is kept.
        setModeValue (mode);
      }
      catch (IOException ex) {
        throw toSqlException (ex);
      }
      finally {
        releaseLock ();
      }
    }
  }

  @Override
  public void seek (long position) throws SQLException
  {
    try {
      this.jniFile.seek (position);
    }
    catch (IOException ex) {
      throw toSqlException (ex);
    }
  }

  @Override
  public int readBytes (byte[] buf, int offset, int length) throws SQLException
  {
    try {
      return this.jniFile.read (buf, offset, length);
    }
    catch (IOException ex) {
      throw toSqlException (ex);
    }
  }

  @Override
  public void writeBytes (byte[] buf, int offset, int length) throws SQLException
  {
    try {
      this.jniFile.write (buf, offset, length);
    }
    catch (IOException ex) {
      throw toSqlException (ex);
    }
  }

  @Override
  protected void setLength (long value) throws SQLException
  {
    try {
      this.jniFile.setLength (value);
    }
    catch (IOException ex) {
      throw toSqlException (ex);
    }
  }

  @Override
  protected long getLength () throws SQLException
  {
    try {
      return this.jniFile.length ();
    }
    catch (IOException ex) {
      throw toSqlException (ex);
    }
  }

  @Override
  public RegionLockHandle lock (Object target, long position, long size, boolean shared, int timeoutSeconds)
    throws SQLException
  {
    try {
      synchronized (lock) {
        // The closed check runs under the monitor, but the native lock, which may wait, runs
        // outside it; a close that slips in between surfaces as a NullPointerException, reported
        // below as the same closed-file error.
        if (this.jniFile == null)
          throw ErrorUtil.create ("Failed to access file " + this.name + " for it has been closed.",
            393216);
      }
      try {
        // The timeout value goes straight to JNIFile.lock, which counts it down in 5 ms steps.
        if (!this.jniFile.lock (position, size, shared, timeoutSeconds))
          throw ErrorUtil.create ("Failed to lock the data region["+position+","+(position+size)+"] of "
            +this.name, 721152);
        return new RegionLock (target, this, position, size, shared);
      } catch (NullPointerException ex)
      {
        throw ErrorUtil.create ("Failed to access file " + this.name + " for it has been closed.",
          393216);
      }
    }
    catch (IOException ioe) {
      throw toSqlException (ioe);
    }
  }

  @Override
  protected void unlockRegion (long position, long size) throws SQLException
  {
    try {
      synchronized (lock) {
        if (this.jniFile == null)
          throw ErrorUtil.create ("Failed to access file " + this.name + " for it has been closed.",
            393216);
        this.jniFile.unlock (position, size);
      }
    }
    catch (IOException ioe) {
      throw toSqlException (ioe);
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLocked (long position, long size, boolean shared) throws SQLException
  {
    try {
      synchronized (lock) {
        if (this.jniFile == null)
          throw ErrorUtil.create ("Failed to access file " + this.name + " for it has been closed.",
            393216);
        // Probes by taking the lock: success means no conflicting holder, so the probe lock is
        // released at once and false returned; failure means the range is held.
        if (this.jniFile.tryLock (position, size, shared))
        {
          this.jniFile.unlock (position, size);
          return false;
        }
        else
          return true;
      }
    }
    catch (IOException ioe) {
      throw toSqlException (ioe);
    }
  }
}
