package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Scratch bytes a table keeps for itself while open, such as the offsets of its records. They
 * live in memory, starting at a quarter of the size the caller expects to need, and go with close.
 */
public class TempFile {
  private byte[] data;
  private long length;

  public TempFile(ConnectionInfo settings, int expectedSize) {
    data = new byte[Math.max(expectedSize / 4, 64)];
  }

  /** Reads at pos; returns the bytes read, fewer at the end and 0 past it. */
  public synchronized int read(long pos, byte[] b, int off, int len) throws SQLException {
    if (pos >= length) {
      return 0;
    }
    int n = (int) Math.min(len, length - pos);
    System.arraycopy(data, (int) pos, b, off, n);
    return n;
  }

  public synchronized void write(long pos, byte[] b, int off, int len) throws SQLException {
    long end = pos + len;
    if (end > Integer.MAX_VALUE - 8) {
      throw SQLState.SQLException("A table's scratch store can't grow beyond 2 GB.", 0x54000);
    }
    if (end > data.length) {
      data = Arrays.copyOf(data, (int) Math.max(end, Math.min(2L * data.length, Integer.MAX_VALUE - 8)));
    }
    System.arraycopy(b, off, data, (int) pos, len);
    if (end > length) {
      length = end;
    }
  }

  public synchronized long length() throws SQLException {
    return length;
  }

  /** Cuts the store to newLength, or grows it with zero bytes. */
  public synchronized void setLength(long newLength) throws SQLException {
    if (newLength > data.length) {
      data = Arrays.copyOf(data, (int) newLength);
    } else if (newLength < length) {
      Arrays.fill(data, (int) newLength, (int) length, (byte) 0);
    }
    length = newLength;
  }

  public synchronized void close() throws SQLException {
    data = new byte[0];
    length = 0;
  }
}
