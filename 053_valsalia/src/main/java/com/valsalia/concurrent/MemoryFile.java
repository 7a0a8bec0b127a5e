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
}
