package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * The row index a CSV or variable-length table keeps in a file of its own (a temporary file): read
 * and written by position through a one-block buffer. It starts empty each time it is opened, as
 * the table indexes its rows anew.
 */
public class IndexFile extends BufferedStore{
  protected final File file;

  public IndexFile(File file, int bufferSize) throws SQLException{
    super(new FileStore(file, 1, 0), bufferSize);
    this.file = file;
    truncateAt(0);
  }

  /** Reads up to len bytes at pos; -1 past the end. */
  public int readAt(long pos, byte[] b, int off, int len) throws SQLException{
    return readAtRange(pos, b, off, len);
  }

  public long length() throws SQLException{
    return super.length();
  }

  public void close() throws SQLException{
    super.close();
  }
}
