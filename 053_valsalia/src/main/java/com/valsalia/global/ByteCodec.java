package com.valsalia.global;

/**
 * The byte orders of a compact index node: header and entry numbers little-endian, the child page
 * pointers after the keys big-endian, as the leaf header's free space and record mask, which the
 * other node classes write with writeIntLE, and the pointers, written with writeIntBE, show.
 */
public final class ByteCodec {

  private ByteCodec() {
  }

  public static void writeInt(int value, byte[] buf, int offset, int width) {
    ByteConverter.putLittleEndianInt(value, buf, offset, width);
  }

  public static int readInt(byte[] buf, int offset, int width) {
    return ByteConverter.readIntLE(buf, offset, width);
  }

  public static void writePointer(int value, byte[] buf, int offset, int width) {
    ByteConverter.putInt(value, buf, offset, width);
  }

  public static int readPointer(byte[] buf, int offset, int width) {
    return ByteConverter.readIntBE(buf, offset, width);
  }

  /** A page pointer as its four big-endian bytes. */
  public static byte[] pointerBytes(int value) {
    return ByteConverter.toBytes(value);
  }

  /** The byte as a value from 0 to 255. */
  public static short toUnsigned(byte b) {
    return (short) (b & 0xff);
  }
}
