package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A data file read at given offsets by every table that shares it.
 */
public class SharedFile {

  private final File path;

  private final RandomAccessFile file;

  public SharedFile(File path, String mode) throws SQLException {
    this.path = path;
    try {
      this.file = new RandomAccessFile(path, mode);
    } catch (IOException e) {
      throw new SQLException("Failed to open " + path, e);
    }
  }

  /** Reads <code>buffer.length</code> bytes from the offset; fails if the file ends first. */
  public synchronized void read(long offset, byte[] buffer) throws SQLException {
    try {
      file.seek(offset);
      file.readFully(buffer);
    } catch (IOException e) {
      throw new SQLException("Failed to read " + buffer.length + " bytes at " + offset + " of " + path, e);
    }
  }

  /** Releases the underlying file handle; call once every table sharing the file is done with it. */
  public synchronized void close() throws SQLException {
    try {
      file.close();
    } catch (IOException e) {
      throw new SQLException("Failed to close " + path, e);
    }
  }

  public String toString() {
    return path.toString();
  }
}
