package com.valsalia.global;

/**
 * Puts integers into byte arrays in the byte orders the file formats use.
 */
public class ByteConverter {

  protected ByteConverter() {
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

  /** The same as putInt. */
  public static void writeIntBE(int value, byte[] buf, int offset, int width) {
    putInt(value, buf, offset, width);
  }

  /** The same as putLittleEndianInt. */
  public static void writeIntLE(int value, byte[] buf, int offset, int width) {
    putLittleEndianInt(value, buf, offset, width);
  }

  /** Big-endian: the low width bytes of value, most significant first. */
  public static void writeLongBE(long value, byte[] buf, int offset, int width) {
    for (int i = width - 1; i >= 0; i--) {
      buf[offset + i] = (byte) value;
      value >>>= 8;
    }
  }

  /** Reads width bytes big-endian as written by putInt. */
  public static int readIntBE(byte[] buf, int offset, int width) {
    int value = 0;
    for (int i = 0; i < width; i++) value = (value << 8) | (buf[offset + i] & 0xff);
    return value;
  }

  /** Reads width bytes little-endian as written by putLittleEndianInt. */
  public static int readIntLE(byte[] buf, int offset, int width) {
    int value = 0;
    for (int i = width - 1; i >= 0; i--) value = (value << 8) | (buf[offset + i] & 0xff);
    return value;
  }

  /** Four bytes, big-endian. */
  public static byte[] toBytes(int value) {
    byte[] buf = new byte[4];
    putInt(value, buf, 0, 4);
    return buf;
  }

  /** The same as toBytes(int). */
  public static byte[] intToBytes(int value) {
    return toBytes(value);
  }

  /** Eight bytes, big-endian. */
  public static byte[] longToBytes(long value) {
    byte[] buf = new byte[8];
    writeLongBE(value, buf, 0, 8);
    return buf;
  }

  /** The double's IEEE bits as eight bytes, big-endian. */
  public static byte[] doubleToBytes(double value) {
    return longToBytes(Double.doubleToLongBits(value));
  }

  /** The int of toBytes(int): the first four bytes, big-endian. */
  public static int toInt(byte[] buf) {
    return readIntBE(buf, 0, 4);
  }
}
