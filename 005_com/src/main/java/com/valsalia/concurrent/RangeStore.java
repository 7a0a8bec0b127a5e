/*
 * Exposes a window of a parent store: seek offsets are relative to offset, while position tracks
 * the absolute location. Reads and writes are clipped at the absolute end; reads at or past it
 * return -1, and writes there are dropped without error.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class RangeStore extends ForwardingAccessor {
  private long offset;
  private long end;
  private long position;

  public RangeStore(AbstractByteStore parent, long offset, long end) throws SQLException {
    super(parent);
    this.offset = offset;
    this.end = end;
  }

  public void seek(long offset) throws SQLException {
    // For example, with offset 100 and end 150, seek(40) puts position at 140, and a 20-byte read
    // is cut to 10.
    this.position = this.offset + offset;
    this.delegate.seek(this.position);
  }

  public int readBytes(byte[] b, int start, int len) throws SQLException {
    if (position + len > end) {
      len = (int) (end - position);
      if (len <= 0) {
        // At or past end, a read returns -1.
        return -1;
      }
    }

    int n = delegate.readBytes(b, start, len);
    // position moves only by what the parent actually returned.
    if (n > 0) {
      position += n;
    }
    return n;
  }

  public void writeBytes(byte[] b, int start, int len) throws SQLException {
    if (position + len > end) {
      len = (int) (end - position);
      if (len <= 0) {
        return;
      }
    }

    delegate.writeBytes(b, start, len);
    position += len;
  }

}
