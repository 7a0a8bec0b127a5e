package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock token over a byte range of an <code>AbstractByteStore</code>.
 *
 */

public class ByteRange extends LockHandle {
	private AbstractByteStore owner;
  private final long length;
  
  private final boolean shared;

  private boolean pending;

  protected ByteRange(Object handle, AbstractByteStore owner, long offset, long length, boolean shared) {
    super(handle);
    if (offset < 0) throw new IllegalArgumentException("Negative position");
    if (length< 0) throw new IllegalArgumentException("Negative size");
    // Catches long overflow, e.g. offset Long.MAX_VALUE with length 1.
    if ((offset + length) < 0) throw new IllegalArgumentException("Negative position + size");
    this.owner = owner;
    this.offset = offset;
    this.length = length;
    this.shared = shared;
    this.pending = true;
  }
  
  
private final long offset;
  /**
   * Retrieves the byte offset within the Store corresponding to the lock range.
   */
  public final long getOffset() {
    return offset;
  }

  /**
   * Returns the size of this lock range.
   */
  public final long getLength() {
    return length;
  }

  /**
   * Releases this lock.
   */
  protected synchronized void close() throws SQLException{
    // pending makes close idempotent: the range is released once, then owner is cleared.
    if (pending) {
      owner.releaseLock(offset, getLength());
      pending = false;
      owner = null;
    }
  }

  public final String toString() {
    // Formats as "offset:length", e.g. offset 100 and length 20 give "100:20".
    return (new StringBuffer()).append(offset).append(":").append(length).toString();
  }
}
