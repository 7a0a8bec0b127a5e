package com.valsalia.global;

/**
 * One bit of a byte, bit 0 the lowest, as BitmapIndexNode keeps a logical key per record in its
 * bitmap leaves.
 */
public final class BitUtil {

  private BitUtil() {
  }

  /** The bit as 0 or 1. */
  public static byte getBit(byte b, int bit) {
    return (byte) ((b >> bit) & 1);
  }

  public static byte setBit(byte b, int bit) {
    return (byte) (b | (1 << bit));
  }

  public static byte clearBit(byte b, int bit) {
    return (byte) (b & ~(1 << bit));
  }
}
