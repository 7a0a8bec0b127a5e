/*
 * Holds a byte span with its lock type and shared flag, and extend can grow the span in place.
 */
package com.valsalia.concurrent;

public class ByteRange2 {
  byte lockType;
  long start;
  long length;
  boolean shared;

  public long getLength() {
    return this.length;
  }

  /**
   * Merges only when the lock type is '=' and the other range starts exactly at this range's end.
   * For example, start 10 and length 5 absorbs 15, 3 to become length 8.
   */
  public boolean extend(long otherStart, long otherLength) {
    if (lockType == '=' && start + length == otherStart) {
      length += otherLength;
      return true;
    } else {
      return false;
    }
  }

  public ByteRange2(long start, long length) {
    this((byte) 61, start, length, false);
  }

  public ByteRange2(byte lockType, long start, long length, boolean shared) {
    this.lockType = lockType;
    this.start = start;
    this.length = length;
    this.shared = shared;
  }
}
