/*
 * Reads a fixed window [start, end) of another text source through that source's positioned reads,
 * keeping its own cursor; child windows are placed relative to the parent's start and read the
 * same source.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.TextSource;

import java.sql.SQLException;

public class SubReader implements TextSource
{
  TextSource source;
  long pos, start, end;

  public SubReader (TextSource source, long pos, long length)
  {
    this.source = source;
    this.start = pos;
    this.pos = this.start;
    this.end = this.start + length;
  }

  public SubReader (SubReader parent, long pos, long length)
  {
    this.source = parent.source;
    this.start = parent.start + pos;
    this.pos = this.start;
    this.end = this.start + length;
  }

  /** {@inheritDoc} */
  @Override
  public int read (char[] buffer, int offset, int length) throws SQLException
  {
    // At the end returns -1; otherwise length is clamped to what remains, e.g. pos 12, end 15 and
    // a request of 8 asks for 3.
    if (end == pos)
      return -1;
    if (length > end - pos)
      length = (int) (end - pos);
    int read = this.source.readAt (pos, buffer, offset, length);
    if (read > 0)
      pos += read;
    return read;
  }

  /** {@inheritDoc} */
  @Override
  public int readAt (long position, char[] buffer, int offset, int length) throws SQLException
  {
    // position is an absolute source position, not relative to start.
    if (end == position)
      return -1;
    if (length > end - position)
      length = (int) (end - position);
    int read = this.source.readAt (position, buffer, offset, length);
    if (read > 0)
      position += read;
    return read;
  }

  /** {@inheritDoc} */
  @Override
  public int skip (int charsCount)
  {
    // Moves back, never before start.
    if (pos - start < charsCount)
      charsCount = (int) (pos - start);
    pos -= charsCount;
    return charsCount;
  }

  /** {@inheritDoc} */
  @Override
  public String getEncoding ()
  {
    return this.source.getEncoding ();
  }

  /** {@inheritDoc} */
  @Override
  public void close () throws SQLException
  {
    // Leaves the underlying source open.
    ;
  }

}
