package com.valsalia.global;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public final class ByteArrays {

  private ByteArrays() {
  }

  public static void clear(byte[] b) {
    Arrays.fill(b, (byte) 0);
  }

  /** Copies all of <code>src</code> into <code>dest</code> from <code>offset</code> on. */
  public static void copyInto(byte[] src, byte[] dest, int offset) {
    System.arraycopy(src, 0, dest, offset, src.length);
  }
}
