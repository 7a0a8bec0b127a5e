/*
 * Describes a byte range of a parent FileHandle, starting at start and size bytes long, checked to
 * be non-negative and not to overflow when the two are added. The first flush asks the parent to
 * truncateAt the range's start and size, then clears the pending flag and drops the parent
 * reference, so later flushes do nothing.
 */
package com.valsalia.archive;

import java.sql.SQLException;

public class ByteRange extends FileBlock {
  private FileHandle parent;
  private final long start;
  private final long size;
  private final boolean readOnly;
  private boolean pending;
  protected ByteRange(Object owner, FileHandle parent, long start, long size,
                      boolean isReadOnly) {
    super(owner);
    if (start < 0) {
      throw new IllegalArgumentException("Negative position");
    }
    if (size < 0) {
      throw new IllegalArgumentException("Negative size");
    }
    // Catches long overflow: a start near Long.MAX_VALUE plus a positive size wraps to a negative
    // sum.
    if (start + size < 0) {
      throw new IllegalArgumentException("Negative position + size");
    }
    this.parent = parent;
    this.start = start;
    this.size = size;
    this.readOnly = isReadOnly;
    this.pending = true;
  }
  public final long getStart() {
    return start;
  }
  public final long getSize() {
    return size;
  }

  protected synchronized void flush() throws SQLException {
    if (pending) {
      parent.truncateAt(start, getSize());
      pending = false;
      parent = null;
    }
  }
  /**
   * Formats as start:size, e.g. 100:20.
   */
  public final String toString() {
    return new StringBuffer(String.valueOf(start)).append(":").append(size).
        toString();
  }
}
