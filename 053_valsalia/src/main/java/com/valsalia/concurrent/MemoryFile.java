package com.valsalia.concurrent;

/**
 * The bytes of a file held in memory (LockedFileAccess reads and writes it at a position).
 */
class MemoryFile
{
  private byte[] data = new byte[0];
  private int length;

  /** Returns -1 at or past the end. */
  synchronized int read(long position, byte[] b, int offset, int len)
  {
    if(position >= length) return -1;
    int n = (int)Math.min(len, length - position);
    System.arraycopy(data, (int)position, b, offset, n);
    return n;
  }

  synchronized void write(long position, byte[] b, int offset, int len)
  {
    int end = (int)position + len;
    if(end > data.length) data = java.util.Arrays.copyOf(data, Math.max(end, data.length * 2));
    System.arraycopy(b, offset, data, (int)position, len);
    if(end > length) length = end;
  }

  synchronized void setLength(long len)
  {
    if(len > data.length) data = java.util.Arrays.copyOf(data, (int)len);
    else if(len < length) java.util.Arrays.fill(data, (int)len, length, (byte)0);
    length = (int)len;
  }

  synchronized long length() { return length; }

  /** A memory copy of the bytes file reads out. */
  static MemoryFile copyOf(VirtualFile file) throws java.sql.SQLException
  {
    MemoryFile copy = new MemoryFile();
    java.io.InputStream in = file.openInputStream();
    try {
      byte[] buffer = new byte[8192];
      long position = 0;
      for(int n; (n = in.read(buffer)) > 0; position += n)
        copy.write(position, buffer, 0, n);
    } catch(java.io.IOException e) {
      throw com.valsalia.global.SQLState.SQLException("Failed to read " + file + ": " + e, e, 393216);
    } finally {
      try { in.close(); } catch(java.io.IOException e) { }
    }
    return copy;
  }
}
