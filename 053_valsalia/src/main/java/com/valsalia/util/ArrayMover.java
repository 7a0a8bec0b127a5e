package com.valsalia.util;

/**
 * Moves a run of bytes within one array, as the index nodes do to open or close an entry's slot.
 */
public final class ArrayMover {

  private ArrayMover() {
  }

  /** Moves len bytes from position from to position to; the two runs may overlap. */
  public static void move(byte[] bytes, int from, int to, int len) {
    System.arraycopy(bytes, from, bytes, to, len);
  }
}
