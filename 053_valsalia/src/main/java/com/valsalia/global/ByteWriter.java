package com.valsalia.global;

/**
 * Writes the numbers of the index file headers DBFIndex creates (CDX, IDX, NDX, NTX, MDX), which
 * these formats keep little-endian.
 */
public final class ByteWriter {

  private ByteWriter() {
  }

  public static void putInt(int value, byte[] buf, int offset, int width) {
    ByteConverter.putLittleEndianInt(value, buf, offset, width);
  }

  /** The same as putInt, for one-byte fields such as the date parts. */
  public static void putByte(int value, byte[] buf, int offset, int width) {
    ByteConverter.putLittleEndianInt(value, buf, offset, width);
  }
}
