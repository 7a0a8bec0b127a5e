package com.dorlafen.global;

/**
 * Byte array copies and fills.
 */
public final class ArrayUtil {
  private ArrayUtil() {
  }

  public static byte[] copyRange(byte[] source, int offset, int length) {
    byte[] result = new byte[length];
    System.arraycopy(source, offset, result, 0, length);
    return result;
  }

  public static void fill(byte[] target, int offset, int length, byte value) {
    java.util.Arrays.fill(target, offset, offset + length, value);
  }
}
