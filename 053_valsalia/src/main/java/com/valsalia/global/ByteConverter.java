package com.valsalia.global;

/**
 * Puts integers into byte arrays in the byte orders the file formats use.
 */
public final class ByteConverter {

  private ByteConverter() {
  }

  /** Big-endian: the low width bytes of value, most significant first. */
  public static void putInt(int value, byte[] buf, int offset, int width) {
    for (int i = width - 1; i >= 0; i--) {
      buf[offset + i] = (byte) value;
      value >>>= 8;
    }
  }

  /** Little-endian: the low width bytes of value, least significant first. */
  public static void putLittleEndianInt(int value, byte[] buf, int offset, int width) {
    for (int i = 0; i < width; i++) {
      buf[offset + i] = (byte) value;
      value >>>= 8;
    }
  }
}
