package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Access to a local temporary file (AccessFactory gives it to local temp files): a RandomFileAccess
 * whose reads go through one 4096-byte block buffer.
 */
class CachedFileAccess extends FileAccessWrapper
{
  CachedFileAccess(File file, int mode, int defaultTimeout) throws SQLException
  {
    super(new BlockCacheAccess(new RandomFileAccess(file, mode, defaultTimeout), 4096));
  }

  /** Sets the file's length; bytes added at the end are zero. */
  static void setLength(RandomAccessFile raf, long len) throws IOException { raf.setLength(len); }
}
