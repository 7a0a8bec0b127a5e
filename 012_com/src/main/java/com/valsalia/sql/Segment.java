/*
 * Immutable pair of an offset and a length, fixed at construction.
 */
package com.valsalia.sql;

public class Segment {
  public final int offset, length;

  public Segment(int start, int length) {
    this.offset = start;
    this.length = length;
  }
}
