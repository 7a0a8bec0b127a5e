package com.valsalia.global;

/**
 * Copies, searches and comparisons of arrays.
 */
public final class ArrayUtil {
  private ArrayUtil() {
  }

  public static int indexOf(Object[] array, Object value) {
    for (int i = 0; i < array.length; i++) {
      if (value == null ? array[i] == null : value.equals(array[i])) {
        return i;
      }
    }
    return -1;
  }

  /** The first position from off, within len bytes, where pattern starts; -1 if none. */
  public static int indexOf(byte[] buf, int off, int len, byte[] pattern) {
    int end = off + len - pattern.length;
    outer:
    for (int i = off; i <= end; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (buf[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  public static byte[] copy(byte[] bytes) {
    return bytes.clone();
  }

  public static byte[] copyOf(byte[] bytes, int offset, int length) {
    byte[] result = new byte[length];
    System.arraycopy(bytes, offset, result, 0, length);
    return result;
  }

  public static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
    System.arraycopy(src, srcOffset, dst, dstOffset, length);
  }

  public static int[] copyInts(int[] values, int offset, int length) {
    int[] result = new int[length];
    System.arraycopy(values, offset, result, 0, length);
    return result;
  }

  /** A new array of newLength holding length bytes of bytes from offset; the rest is zero. */
  public static byte[] resize(byte[] bytes, int offset, int length, int newLength) {
    byte[] result = new byte[newLength];
    System.arraycopy(bytes, offset, result, 0, Math.min(length, newLength));
    return result;
  }

  public static boolean sameBytes(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }

  /**
   * Compares b with the bytes of a from offset, unsigned, byte by byte: 0 when a holds b there,
   * negative or positive as the first differing byte of a is smaller or larger, and negative when
   * a ends first.
   */
  public static int compare(byte[] a, int offset, byte[] b) {
    for (int i = 0; i < b.length; i++) {
      if (offset + i >= a.length) {
        return -1;
      }
      int d = (a[offset + i] & 0xff) - (b[i] & 0xff);
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }
}
