package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;

import java.sql.SQLException;

public class ByteRange extends LockHandle
{
  private final long position;
  private final long size;
  private final boolean shared;
  private boolean open;


  public ByteRange(final Object owner,
               long position,
               long size,
               boolean shared) {

    super(owner);
    {
        if (position < 0) {
            throw new IllegalArgumentException(
                "Negative position");
        }
        if (size < 0) {
            throw new IllegalArgumentException(
                    "Negative size");
        }
        // Catches long overflow. For example, position Long.MAX_VALUE with size 1 wraps to a
        // negative sum.
        if (0 > position + size) {
            throw new IllegalArgumentException(
                    "Negative position + size");
        }
    }
    this.position = position;
    this.size = size;
    this.shared = shared;
    this.open = true;
  }

  /**
   * Reports the position of this range.
   *
   * @return  The position given at construction
   */
  public final long getPosition() {
    return position;
  }


  /**
   * Reports the size of this range.
   *
   * @return  The size given at construction
   */
  public final long getSize() {
    return size;
  }

  /**
   * Only clears the open flag, so a second close has no effect.
   */
  protected synchronized void close() throws SQLException {
    if (open) {
      this.open = false;
    }
  }

  /**
   * Returns a string describing this range as position:size.
   *
   * @return  A string describing this range
   */
  public final String toString() {
      return (new StringBuffer()).append(position).append(":").append(size).toString();
  }
}
