/*
 * Limits a wrapped stream to a window. seek adds offset to the requested position before
 * forwarding it. Reads and writes are cut short so that the tracked position does not pass end,
 * which holds the length argument.
 */
package com.dorlafen.io;

import java.sql.SQLException;

public class BoundedLobStream
  extends DelegatingStorage
{
  private long offset;
  private long end;
  private long position;
    public BoundedLobStream(AbstractLobStream lob, long offset, long length) throws SQLException {
        super(lob);
       this.offset = offset;
       this.end = length;
    }

  @Override
  public void seek(long blockIndex) throws SQLException {
        this.position = this.offset + blockIndex;
       this.delegate.seek(this.position);
    }

  @Override
  public int read(byte[] buf, int offset, int limit) throws SQLException {
        // A read that would pass end is shortened, and -1 is returned when nothing is left; with 3
        // bytes left, a 10-byte request reads 3.
        if (this.position + limit > this.end) {
            limit = (int)(this.end - this.position);
            if (limit == 0) return -1; 
        } 
       int n = this.delegate.read(buf, offset, limit);
       if (n > 0) this.position += n;
       return n;
    }

  @Override
  public void write(byte[] buf, int offset, int limit) throws SQLException {
        // Bytes that would pass end are dropped without error.
        if (this.position + limit > this.end) {
           limit = (int)(this.end - this.position);
          if (limit == 0) return; 
        } 
        this.delegate.write(buf, offset, limit);
        this.position += limit;
    }
}
