/*
 * Holds a byte range with a kind tag and a completion flag; the two-argument constructor uses kind
 * 61 and leaves the range incomplete.
 */
package com.dorlafen.io;

public class RangeBuffer {
  byte kind;


  public long getLength() { return this.length; }

  long start;
  long length;
  boolean complete;

  public boolean extend(long addr, long len) {
    // Grows only a kind 61 range, and only when addr starts exactly at its end: a range at start
    // 10 with length 5 accepts addr 15.
    if (this.kind == 61) {
      if (this.start + this.length == addr) {
        this.length += len;
        return true;
      } 

      return false;
    } 

    return false;
  }

  public RangeBuffer(long start, long length) {
    this((byte)61, start, length, false);
  }

  public RangeBuffer(byte kind, long start, long length, boolean complete) {
    this.kind = kind;
    this.start = start;
    this.length = length;
    this.complete = complete;
  }
}
