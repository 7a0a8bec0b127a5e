package com.valsalia.bytes;

/**
 * Reads and writes unsigned little-endian integers of 1 to 8 bytes inside byte arrays, the byte
 * order of Paradox lob entries and headers.
 */
public final class ByteFields {

  private ByteFields() {
  }

  public static short toUnsigned(byte b) {
    return (short) (b & 0xff);
  }

  public static long readLong(byte[] b, int offset, int length) {
    long value = 0;
    for (int i = length - 1; i >= 0; i--) {
      value = (value << 8) | (b[offset + i] & 0xff);
    }
    return value;
  }

  public static int readInt(byte[] b, int offset, int length) {
    return (int) readLong(b, offset, length);
  }

  /** Writes the low <code>length</code> bytes of the value, lowest byte first. */
  public static void write(long value, byte[] b, int offset, int length) {
    for (int i = 0; i < length; i++) {
      b[offset + i] = (byte) value;
      value >>>= 8;
    }
  }
}
