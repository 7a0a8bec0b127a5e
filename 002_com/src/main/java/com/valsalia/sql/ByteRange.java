/*
 * Describes a byte span of some owner as an offset and a length, both checked non-negative at
 * construction, plus an exclusive flag and an active flag that release clears.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;
import java.sql.SQLException;

public class ByteRange
    extends ResourceHandle {

  private final long offset;
  private final long length;
  private final boolean exclusive;
  private boolean active;

  public ByteRange(Object owner, long offset, long length, boolean exclusive) {
    super(owner);
    if (offset < 0L) {
      throw new IllegalArgumentException("Negative position");
    }
    if (length < 0L) {
      throw new IllegalArgumentException("Negative size");
    }
    // Catches long overflow: offset Long.MAX_VALUE with length 1 wraps to a negative sum and is
    // rejected here.
    if (offset + length < 0L) {
      throw new IllegalArgumentException("Negative position + size");
    }
    this.offset = offset;
    this.length = length;
    this.exclusive = exclusive;
    this.active = true;
  }

  public final long getOffset() {
    return this.offset;
  }

  public final long getLength() {
    return this.length;
  }

  /**
   * Synchronized so concurrent releases see one consistent flag; a second call finds it already
   * false and does nothing.
   */
  protected synchronized void release() throws SQLException {
    if (active) {
      active = false;
    }
  }

  /**
   * Renders offset:length, e.g. 100:20.
   */
  public final String toString() {
    return new StringBuffer().append(offset).append(":").append(length).
        toString();
  }
}
