/*
 * Reads characters from a window of a shared char array, with a sequential cursor, random-position
 * reads and backward skips; slices share the same array.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.TextSource;

import java.sql.SQLException;

public final class CharArrayReader implements TextSource
{
  /**
   * pos is the cursor and limit the window length, both counted from off in buf.
   */
  private int pos, limit, off;
  private char[] buf;

  public CharArrayReader (char[]buf)
  {
    this (buf, 0, buf.length);
  }

  public CharArrayReader (char[]buf, int off, int length)
  {
    this.buf = buf;
    this.off = off;
    this.limit = length;
  }

  /**
   * start is relative to this reader's window, so slicing a slice adds the offsets; the new
   * reader's cursor begins at zero.
   */
  public CharArrayReader slice (int start, int length)
  {
    return new CharArrayReader (this.buf, this.off + start, length);
  }

  @Override
  public int read (char[]cbuf, int off, int cLen) throws SQLException
  {
    if (pos >= limit)
      return -1;
    if (pos + cLen > limit)
      cLen = limit - pos;
    System.arraycopy (this.buf, pos + this.off, cbuf, off, cLen);
    pos += cLen;
    return cLen;
  }

  @Override
  public int readAt (long position, char[]cbuf, int off, int cLen) throws SQLException
  {
    int pos = (int) position;
    if (pos >= limit)
      return -1;
    if (pos + cLen > limit)
      cLen = limit - pos;
    System.arraycopy (this.buf, pos + this.off, cbuf, off, cLen);
    pos += cLen;
    return cLen;
  }

  @Override
  public int skip (int cLen)
  {
    // Moves the cursor back, never before the window start; e.g. pos 3 with a skip of 5 moves back
    // 3 and returns 3.
    if (pos < cLen)
      cLen = pos;
    pos -= cLen;
    return cLen;
  }

  @Override
  public String getEncoding ()
  {
    return "UTF-8";
  }

  @Override
  public void close () throws SQLException
  {
    this.buf = null;
  }

}
