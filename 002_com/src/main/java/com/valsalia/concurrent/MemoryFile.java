/*
 * Keeps file contents in a ByteBuilder that starts at 4096 bytes, with each position used directly
 * as a buffer index. Positions and lengths are narrowed to int. Once release has run, the other
 * methods throw NullPointerException.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.collect.ByteBuilder;

public class MemoryFile
    extends ArchiveData {
  private com.valsalia.collect.ByteBuilder buffer = null;

  public MemoryFile() {
    this(new ByteBuilder(1 << 12));
  }

  public MemoryFile(ByteBuilder buffer) {
    this.buffer = buffer;
  }

  public void release() {
    buffer = null;
  }

  public long getLength() throws SQLException {
    return buffer.length();
  }

  public synchronized void setLength(long pos) throws SQLException {
    buffer.setLength( (int) pos);
  }

  public synchronized void writeAt(long position, byte[] data, int off, int length) throws
      SQLException {
    buffer.write( (int) position, data, off, length);
  }

  public synchronized int readAt(long position, byte[] data, int off, int length) throws
      SQLException {
    return buffer.read( (int) position, data, off, length);
  }

}
