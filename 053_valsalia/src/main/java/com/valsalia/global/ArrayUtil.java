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
}
