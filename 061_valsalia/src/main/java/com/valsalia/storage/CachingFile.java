/*
 * Keeps one block-aligned window of the wrapped file in memory and serves reads from it, refilling
 * the window from the delegate when a read falls outside it. Reads and writes use this wrapper's
 * own position, which setPosition sets and each transfer advances; the delegate's position is set
 * just before each delegate call. Writes always go straight to the delegate. They are copied into
 * the window only when they start inside the valid bytes or right at their end and fit in the
 * block; otherwise the window is emptied.
 */
package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A file wrapper that caches one block of the underlying file.
 */
class CachingFile
    extends WrappingFile {
  /**
   * Window contents; bufferStart is the window's file offset and bufferValid counts its leading
   * bytes that hold real file data, with 0 meaning empty.
   */
  private byte[] buffer;
  private int blockSize;
  private long bufferStart = 0L;
  private int bufferValid = 0;
  private long position = 0L;

  public CachingFile(FileWriter storage, int bufferSize) throws SQLException {
    super(storage);
    this.blockSize = bufferSize;
    this.buffer = new byte[this.blockSize];
  }

  public void setPosition(long position) throws SQLException {
    this.position = position;
  }

  public int readBytes(byte[] b, int offset, int
                       length) throws SQLException {
    int n = readCached(this.position, b, offset, length);
    if (n > 0) {
      this.position += n;
    }
    return n;
  }

  public void writeBytes(byte[] b, int offset, int
                         length) throws SQLException {
    writeCached(this.position, b, offset, length);
    this.position += length;
  }

  public void setLength(long size) throws SQLException {
    // Trims the window so it never claims bytes past the new end of the file.
    if (this.bufferStart >= size) {
      this.bufferStart = 0L;
      this.bufferValid = 0;
    }
    else if (size - this.bufferStart < this.bufferValid) {
      this.bufferValid = (int) (size - this.bufferStart);
    }
    super.setLength(size);
  }

  private int readCached(long pos, byte[] b, int offset, int
                         length) throws SQLException {
    int pp = (int) (pos - this.bufferStart);
    if ( (pos == 0L && pp < 0) || length > this.blockSize) {
      // read directly when the request does not fit into the cache
      this.delegate.setPosition(pos);
      return this.delegate.readBytes(b, offset, length);
    }
    for (; ; ) {
      boolean checkMore = true;
      if (pp < 0 || pp >= this.bufferValid) {
        // read another block of data from the underlying file.
        long start = (pos / this.blockSize) * this.blockSize;
        this.delegate.setPosition(start);
        this.bufferValid = this.delegate.readBytes(this.buffer, 0,
                this.blockSize);
        this.bufferStart = start;
        pp = (int) (pos - this.bufferStart);
        if (this.bufferValid < 0 || pp >= this.bufferValid) {
          return -1;
        }
        // A short fill means the end of the file was reached, so the recursive read for the
        // remainder is skipped.
        if (this.bufferValid < this.blockSize) {
          checkMore = false;
        }
      }
      // read bytes from cache
      int len = this.bufferValid - pp;
      if (len >= length) {
        len = length;
      }
      System.arraycopy(this.buffer, pp, b, offset, len);
      if (len < length && checkMore) {
        // When the request runs past the window, the rest is read by recursing at the window's
        // end, which refills the next block; a -1 from that call leaves len as it was.
        int n = readCached(this.bufferStart + this.bufferValid,
                           b, offset + len, length - len);
        if (n > 0) {
          len += n;
        }
      }
      return len;
    } // for (; ; )
  }

  private void writeCached(long pos, byte[] b, int offset, int
                           length) throws SQLException {
    // write through the buffer.
    this.delegate.setPosition(pos);
    this.delegate.writeBytes(b, offset, length);
    int pp = (int) (pos - this.bufferStart);
    // A pp equal to bufferValid is accepted, so a write that appends right after the cached bytes
    // grows the window, e.g. pp 100 and length 50 with bufferValid 100 gives 150.
    if (pp < 0 || pp > this.bufferValid || this.blockSize < pp + length) {
      this.bufferStart = 0;
      this.bufferValid = 0;
    }
    else {
      System.arraycopy(b, offset, this.buffer, pp, length);
      if (pp + length > this.bufferValid) {
        this.bufferValid = pp + length;
      }
    }
  }
}
