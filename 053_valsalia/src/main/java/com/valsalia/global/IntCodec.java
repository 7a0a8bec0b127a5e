package com.valsalia.global;

/**
 * The numbers of dbf.IndexNode's pages (key count, child page, record number), little-endian.
 * toBytes gives the stored form, so a stored number can be compared with it byte by byte.
 */
public final class IntCodec {

  private IntCodec() {
  }

  public static int toInt(byte[] buf, int offset, int width) {
    return ByteConverter.readIntLE(buf, offset, width);
  }

  public static void putInt(int value, byte[] buf, int offset, int width) {
    ByteConverter.putLittleEndianInt(value, buf, offset, width);
  }

  public static byte[] toBytes(int value) {
    byte[] buf = new byte[4];
    putInt(value, buf, 0, 4);
    return buf;
  }
}
