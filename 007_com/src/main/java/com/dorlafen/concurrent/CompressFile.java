/*
 * Wraps a compressor as a pooled resource: open acquires an instance from one static pool shared
 * by every caller, keyed by the file's key plus the type as a character, and turns the pool's
 * timeout sentinel into a SQLException. Construction calls initialize, and doInitialize builds the
 * compressor from the target. release closes the compressor and clears the field, so getBuffer
 * only works between initialization and release.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Sentinels;

import java.sql.SQLException;

public class CompressFile extends BaseResource
{
  private static transient ObjectPool compressorPool = new ObjectPool(new CompressorFactory());
  protected Compressor compressor;

  protected String describe()
  {
    return "compress file";
  }

  protected CompressFile(String name, FileObject file, int mode, int flags, ConnectOptions options)
    throws SQLException
  {
    super(name, file, mode, flags, options, options.idleTimeout);
    initialize(mode, options);
  }

  protected ObjectPool getPool()
  {
    return compressorPool;
  }

  protected static final void clearPool()
  {
    compressorPool.clear();
  }

  public static final CompressFile open(FileObject file)
    throws SQLException
  {
    int type = 4096;
    int mode = CompressFile.accessMode;
    // pool key: the file key followed by the type as a single character
    String key = file.getKey() + (char) type;
    // The result is checked against the TIMED_OUT sentinel by identity before the cast.
    Object pooled = compressorPool.acquire(key, type, file, mode, file.getOptions());
    if (pooled == Sentinels.TIMED_OUT)
      throw ExceptionFactory.create("ExecutionContext Interrupted Exception: beyond " + file.getOptions().waitTimeout + " msecs to open a database of " + file.getName() + ".", 721152);
    return (CompressFile)pooled;
  }

  protected void doInitialize(int mode, ConnectOptions options)
    throws SQLException
  {
    this.compressor = HttpFile.createCompressor(this.target);
  }

  public synchronized void setTimeout(int timeout)
    throws SQLException
  {
    touch();
    // The compressor is null after release, so the timeout is forwarded only while one exists;
    // touch runs either way.
    if (this.compressor != null)
      this.compressor.setTimeout(timeout);
  }

  public void release()
    throws SQLException
  {
    try
    {
      this.state = 4;
      if (this.compressor != null)
        try
        {
          this.compressor.close();
        }
        finally
        {
          // Cleared in finally so a failing close still leaves no compressor, and a second release
          // skips closing it.
          this.compressor = null;
        }
    }
    finally
    {
      this.state = 1;
    }
  }

  public ExprList getBuffer()
  {
    return this.compressor.buffer;
  }
}
