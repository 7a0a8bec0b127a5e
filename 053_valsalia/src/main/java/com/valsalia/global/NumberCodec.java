package com.valsalia.global;

/**
 * The byte orders of BTreeNode's pages, laid out as ByteCodec's compact node: the header numbers
 * (flags 0, count 2, left page 4, right page 8) little-endian, the record and page numbers after
 * the keys big-endian.
 */
public final class NumberCodec {

  private NumberCodec() {
  }

  public static int readNumber(byte[] buf, int offset, int width) {
    return ByteCodec.readInt(buf, offset, width);
  }

  public static void writeNumber(int value, byte[] buf, int offset, int width) {
    ByteCodec.writeInt(value, buf, offset, width);
  }

  public static int readInt(byte[] buf, int offset, int width) {
    return ByteCodec.readPointer(buf, offset, width);
  }

  public static void writeInt(int value, byte[] buf, int offset, int width) {
    ByteCodec.writePointer(value, buf, offset, width);
  }

  /** A record number as its four big-endian bytes, as the keys end with it. */
  public static byte[] toBytes(int value) {
    return ByteCodec.pointerBytes(value);
  }
}
