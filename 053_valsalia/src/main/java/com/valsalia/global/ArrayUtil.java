package com.valsalia.global;

/**
 * Byte array helpers of the driver.
 */
public final class ArrayUtil {

  private ArrayUtil() {
  }

  /** Two null arrays are equal; a null and a non-null one are not. */
  public static boolean bytesEqual(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }

  /** Two hex digits per byte, upper case; null gives "null". */
  public static String toHexString(byte[] bytes) {
    if (bytes == null) return "null";
    StringBuilder text = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) text.append(String.format("%02X", b & 0xFF));
    return text.toString();
  }

  public static byte[] copyOf(byte[] bytes) {
    return bytes == null ? null : bytes.clone();
  }

  /** The bytes as text for messages: hex digits in brackets. */
  public static String format(byte[] bytes) {
    return "[" + toHexString(bytes) + "]";
  }

  /** Copies len bytes from src at srcPos to dst at dstPos; the ranges may overlap. */
  public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
    System.arraycopy(src, srcPos, dst, dstPos, len);
  }

  /** The same as copy(src, srcPos, dst, dstPos, len). */
  public static void copyRange(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
    System.arraycopy(src, srcPos, dst, dstPos, len);
  }

  /** The first len values of src in a new array of newLength. */
  public static int[] copyRange(int[] src, int srcPos, int len, int newLength) {
    int[] result = new int[newLength];
    System.arraycopy(src, srcPos, result, 0, len);
    return result;
  }

  /** A copy of the whole array; null stays null. */
  public static byte[] copy(byte[] bytes) {
    return copyOf(bytes);
  }

  /** Sets every byte to zero. */
  public static void clear(byte[] bytes) {
    java.util.Arrays.fill(bytes, (byte) 0);
  }

  /** Sets len bytes from offset to zero. */
  public static void clear(byte[] bytes, int offset, int len) {
    java.util.Arrays.fill(bytes, offset, offset + len, (byte) 0);
  }

  /** The same as clear(bytes, offset, len). */
  public static void clearRange(byte[] bytes, int offset, int len) {
    clear(bytes, offset, len);
  }

  /** The same as clear(bytes, offset, len). */
  public static void fillZero(byte[] bytes, int offset, int len) {
    clear(bytes, offset, len);
  }
}
