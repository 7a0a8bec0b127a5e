/*
 * Reads a storage as an InputStream that ends at the size given by its ByteSource. It keeps its
 * own position, which read and skip advance and mark and reset save and restore. Single bytes come
 * through the ByteSource and blocks through the storage's readAt. SQLExceptions become
 * IOExceptions carrying only the message.
 */
package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * An input stream over a storage whose size is given by a byte source.
 */
public class StorageInputStream
    extends InputStream {
  FileWriter storage;
  ByteSource sizeSource;
  long position;
  long markPosition;

  public StorageInputStream(FileWriter storage,
                            ByteSource size) {
    this.storage = storage;
    this.sizeSource = size;
    markPosition = 0;
    position = 0;
  }

  public int read() throws IOException {
    try {
      if (this.position >= this.sizeSource.size()) {
        return -1;
      }
      int b = this.sizeSource.readByte(this.position, this.storage);
      if (b >= 0) {
        this.position++;
      }
      return b;
    }
    catch (SQLException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  public int read(byte[] b, int off, int
                  len) throws IOException {
    // Clips len to the bytes left, e.g. size 100, position 90 and len 20 read 10, while at
    // position 100 the call returns -1.
    if (len > this.sizeSource.size() - this.position) {
      if (len > 0 && this.position >= this.sizeSource.size()) {
        return -1;
      }
      len = (int) (this.sizeSource.size() - this.position);
    }
    try {
      int r = this.storage.readAt(this.position, b, off, len);
      if (r > 0) {
        this.position += r;
      }
      return r;
    }
    catch (SQLException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  public long skip(long n) throws IOException {
    // Clamped to the bytes left; a negative result becomes 0 and leaves the position unchanged.
    if (n > this.sizeSource.size() - this.position) {
      n = (int) (this.sizeSource.size() - this.position);
    }
    if (n < 0) {
      n = 0;
    }
    else {
      position += n;
    }
    return n;
  }

  public int available() throws IOException {
    return (int) (this.sizeSource.size() - this.position);
  }

  public void close() throws IOException {
    // Only drops the storage reference; the storage itself is not closed here.
    storage = null;
  }

  public synchronized void mark(int readlimit) {
    markPosition = this.position;
  }

  public synchronized void reset() throws IOException {
    this.position = this.markPosition;
  }

  public boolean markSupported() {
    return true;
  }

}
