/*
 * Wraps a native file handle from the JNIFile library, exposing seek, read, write, length, resize
 * and byte-range locking. The handle is positive while open and reset to 0 on close. Each public
 * operation obtains it through requireHandle, so calls after close throw IOException and do not
 * reach native code with a stale value.
 */
package com.dorlafen.concurrent;

import java.io.File;
import java.io.IOException;

public final class JNIFile
{
  private long handle;

  static {
    // Loads the native library when the class initializes; if it cannot be found, initialization
    // fails with UnsatisfiedLinkError.
    System.loadLibrary ("JNIFile");
  }

  private long requireHandle () throws IOException
  {
    if (handle <= 0)
      throw new IOException ("Try to access a closed file object.");
    return handle;
  }

  public JNIFile (File file, int mode) throws IOException
  {
    handle = getHandle (file.getAbsolutePath (), mode);
    // A negative handle signals a failed open; zero is not rejected here, but requireHandle
    // refuses it on every later call.
    if (handle < 0)
      throw new IOException ("Failed to open " + file + ".");
  }

  private static native long getHandle (String path, int mode);

  @Override
  protected void finalize () throws IOException
  {
    close ();
  }

  public void close () throws IOException
  {
    releaseHandle ();
  }

  private void releaseHandle () throws IOException
  {
    try {
      // Resetting to 0 in finally makes close idempotent, so finalize after an explicit close does
      // not close the handle again.
      if (handle > 0)
        closeHandle (handle);
    } finally {
      handle = 0;
    }
  }

  private static native boolean closeHandle (long handle);

  public void seek (long position) throws IOException
  {
    if (!seek (requireHandle (), position))
      throw new IOException ("Failed to move the file pointer to " + position + ".");
  }

  private static native boolean seek (long handle, long position);

  public int read (byte[] buffer, int offset, int length) throws IOException
  {
    // Returns the native count as is, with no error check here.
    return read (requireHandle (), buffer, offset, length);
  }

  private static native int read (long handle, byte[] buffer, int offset, int length);

  public void write (byte[] buffer, int offset, int length) throws IOException
  {
    // A short write, with fewer bytes written than requested, is reported as a failure.
    if (write (requireHandle (), buffer, offset, length) != length)
      throw new IOException ("Failed to write data.");
  }

  private static native int write (long handle, byte[] buffer, int offset, int length);

  public long length () throws IOException
  {
    long length = length (requireHandle ());
    if (length < 0)
      throw new IOException ("Failed to know file length.");
    return length;
  }

  private static native long length (long handle);

  public void setLength (long length) throws IOException
  {
    if (!setLength (requireHandle (), length))
      throw new IOException ("Failed to set file length.");
  }

  private static native boolean setLength (long handle, long length);

  public boolean lock (long position, long size, boolean shared, long timeout) throws IOException
  {
    if (tryLock (requireHandle (), position, size, shared))
      return true;
    // Polls: a zero timeout becomes 1000, then each round sleeps 5 ms and subtracts 5 before
    // retrying, e.g. 20 gives four more tries; a negative timeout allows only the first attempt.
    if (timeout == 0)
      timeout = 1000;
    while (timeout > 0)
    {
      timeout -= 5;
      try {
        Thread.sleep (5);
      }
      catch (InterruptedException ex) {
        // An interrupt ends the wait with false and keeps the interrupt status set.
        Thread.currentThread ().interrupt ();
        return false;
      }
      if (tryLock (requireHandle (), position, size, shared))
        return true;
    }
    return false;
  }

  /**
   * 文件加锁
   *
   * @param position long 开始位置
   * @param size long 偏移长度
   * @param shared boolean true为共享锁, false为独享锁
   * @return boolean true为加锁成功 false为加锁失败
   */
  public boolean tryLock (long position, long size, boolean shared) throws IOException
  {
    return tryLock (requireHandle (), position, size, shared);
  }

  private static native boolean tryLock (long handle, long position, long size, boolean shared);

  /**
   * 文件去锁
   *
   * @param position long 开始位置
   * @param size long 偏移长度
   * @return boolean true为去锁成功 false为去锁失败
   */
  public boolean unlock (long position, long size) throws IOException
  {
    return unlock (requireHandle (), position, size);
  }

  private static native boolean unlock (long handle, long position, long size);
}
