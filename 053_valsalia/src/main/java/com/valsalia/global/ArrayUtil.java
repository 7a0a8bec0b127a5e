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

  /** Copies all of src into dst at dstPos. */
  public static void copyInto(byte[] src, byte[] dst, int dstPos) {
    System.arraycopy(src, 0, dst, dstPos, src.length);
  }

  /** Copies the first len bytes of src into dst at dstPos. */
  public static void copyInto(byte[] src, byte[] dst, int dstPos, int len) {
    System.arraycopy(src, 0, dst, dstPos, len);
  }

  /** The same as copy(src, srcPos, dst, dstPos, len). */
  public static void copyInto(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
    System.arraycopy(src, srcPos, dst, dstPos, len);
  }

  /** Copies src into dst at dstPos, at most max bytes of it (a name cut to its field). */
  public static void copyRange(byte[] src, byte[] dst, int dstPos, int max) {
    System.arraycopy(src, 0, dst, dstPos, Math.min(src.length, max));
  }

  /** The same as copyInto(src, dst, dstPos, len). */
  public static void copyTo(byte[] src, byte[] dst, int dstPos, int len) {
    System.arraycopy(src, 0, dst, dstPos, len);
  }

  /** The len bytes from offset, in a new array. */
  public static byte[] copyOf(byte[] bytes, int offset, int len) {
    byte[] result = new byte[len];
    System.arraycopy(bytes, offset, result, 0, len);
    return result;
  }

  /** The same as copyOf(bytes, offset, len). */
  public static byte[] subArray(byte[] bytes, int offset, int len) {
    return copyOf(bytes, offset, len);
  }

  /** The same as copyOf(bytes, offset, len). */
  public static byte[] extractBytes(byte[] bytes, int offset, int len) {
    return copyOf(bytes, offset, len);
  }

  /** bytes without its trailing pad bytes; the array itself when it has none. */
  public static byte[] trimTrailing(byte[] bytes, byte pad) {
    int end = bytes.length;
    while (end > 0 && bytes[end - 1] == pad) end--;
    return end == bytes.length ? bytes : copyOf(bytes, 0, end);
  }

  /**
   * Compares aLen bytes of a from aPos with bLen bytes of b from bPos as unsigned bytes: negative,
   * zero or positive as a's range sorts before, with or after b's; a shorter equal prefix sorts
   * first.
   */
  public static int compareRanges(byte[] a, int aPos, int aLen, byte[] b, int bPos, int bLen) {
    int n = Math.min(aLen, bLen);
    for (int i = 0; i < n; i++) {
      int d = (a[aPos + i] & 0xff) - (b[bPos + i] & 0xff);
      if (d != 0) return d < 0 ? -1 : 1;
    }
    return aLen == bLen ? 0 : aLen < bLen ? -1 : 1;
  }

  /** Compares len bytes of a from aPos with the first len bytes of b, as compareRanges. */
  public static int compareRange(byte[] a, int aPos, int len, byte[] b) {
    return compareRanges(a, aPos, len, b, 0, len);
  }

  /** Compares the bytes of a from aPos with all of b, over b's length, as compareRanges. */
  public static int compareAt(byte[] a, int aPos, byte[] b) {
    return compareRanges(a, aPos, b.length, b, 0, b.length);
  }

  /** Compares two whole arrays as compareRanges. */
  public static int compareKeys(byte[] a, byte[] b) {
    return compareRanges(a, 0, a.length, b, 0, b.length);
  }

  /**
   * Compares two values of a column: null sorts first, numbers by value, byte arrays as unsigned
   * bytes, anything else by its text (bytes decoded with the collator's encoding). Negative, zero
   * or positive as a sorts before, with or after b.
   */
  public static int compare(Object a, Object b, String collator) throws java.sql.SQLException {
    if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
    if (a instanceof Number && b instanceof Number) {
      if (a instanceof java.math.BigDecimal || b instanceof java.math.BigDecimal)
        return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    if (a instanceof byte[] && b instanceof byte[]) return compareKeys((byte[]) a, (byte[]) b);
    if (a instanceof java.util.Date && b instanceof java.util.Date)
      return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
    int c = ValueChecker.toStringValue(a, collator).compareTo(ValueChecker.toStringValue(b, collator));
    return c < 0 ? -1 : c > 0 ? 1 : 0;
  }

  /**
   * Searches count entries of entrySize bytes from offset in buf, sorted by their leading bytes
   * (unsigned), for the first entry whose first key.length bytes are not below key: its index when
   * they equal key, else -1 - that index (count when every entry is below key).
   */
  public static int binarySearch(byte[] buf, int offset, int count, int entrySize, byte[] key) {
    int lo = 0, hi = count;
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (compareRanges(buf, offset + mid * entrySize, key.length, key, 0, key.length) < 0) lo = mid + 1;
      else hi = mid;
    }
    if (lo < count && compareRanges(buf, offset + lo * entrySize, key.length, key, 0, key.length) == 0) return lo;
    return -1 - lo;
  }

  /**
   * As binarySearch, but finds the last entry whose leading key.length bytes equal key; when none
   * does, -1 - the index of the first entry above key.
   */
  public static int binarySearchLast(byte[] buf, int offset, int count, int entrySize, byte[] key) {
    int lo = 0, hi = count;
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (compareRanges(buf, offset + mid * entrySize, key.length, key, 0, key.length) <= 0) lo = mid + 1;
      else hi = mid;
    }
    if (lo > 0 && compareRanges(buf, offset + (lo - 1) * entrySize, key.length, key, 0, key.length) == 0) return lo - 1;
    return -1 - lo;
  }

  /**
   * Searches the count entries of a node sorted ascending, entry i's key at base plus
   * nodes.getChildPointer(i) in buf, for the first whose leading key.length bytes are not below
   * key: its index when they equal key, else -1 - that index (count when every entry is below).
   */
  public static int searchAsc(byte[] buf, int base, int count, ChildPointers nodes, byte[] key) {
    return searchNode(buf, base, count, nodes, key, 1, false);
  }

  /** As searchAsc over entries sorted descending. */
  public static int searchDesc(byte[] buf, int base, int count, ChildPointers nodes, byte[] key) {
    return searchNode(buf, base, count, nodes, key, -1, false);
  }

  /** As searchAsc, but -1 - the index of the first entry above key, past any equal to it. */
  public static int searchAscUnique(byte[] buf, int base, int count, ChildPointers nodes, byte[] key) {
    return searchNode(buf, base, count, nodes, key, 1, true);
  }

  /** As searchAscUnique over entries sorted descending. */
  public static int searchDescUnique(byte[] buf, int base, int count, ChildPointers nodes, byte[] key) {
    return searchNode(buf, base, count, nodes, key, -1, true);
  }

  private static int searchNode(byte[] buf, int base, int count, ChildPointers nodes, byte[] key,
      int order, boolean past) {
    int lo = 0, hi = count;
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      int c = order * compareRanges(buf, base + nodes.getChildPointer(mid), key.length, key, 0, key.length);
      if (c < 0 || past && c == 0) lo = mid + 1;
      else hi = mid;
    }
    if (!past && lo < count
        && compareRanges(buf, base + nodes.getChildPointer(lo), key.length, key, 0, key.length) == 0) return lo;
    return -1 - lo;
  }

  /** The same as copyOf(bytes). */
  public static byte[] duplicate(byte[] bytes) {
    return copyOf(bytes);
  }

  /** The bytes from from up to, not including, to, in a new array. */
  public static byte[] copyOfRange(byte[] bytes, int from, int to) {
    return java.util.Arrays.copyOfRange(bytes, from, to);
  }

  /** A new array of newLength holding the len bytes of bytes from offset. */
  public static byte[] resize(byte[] bytes, int offset, int len, int newLength) {
    byte[] result = new byte[newLength];
    System.arraycopy(bytes, offset, result, 0, Math.min(len, newLength));
    return result;
  }

  /** A new array of the same element type and of newLength, holding the len elements from offset. */
  public static Object[] resize(Object[] items, int offset, int len, int newLength) {
    Object[] result =
        (Object[]) java.lang.reflect.Array.newInstance(items.getClass().getComponentType(), newLength);
    System.arraycopy(items, offset, result, 0, Math.min(len, newLength));
    return result;
  }

  /** The len bytes from offset up to the first stop byte among them, in a new array. */
  public static byte[] copyUntil(byte[] bytes, int offset, int len, byte stop) {
    int end = offset;
    while (end < offset + len && bytes[end] != stop) end++;
    return copyOf(bytes, offset, end - offset);
  }

  /** The same as copyUntil(bytes, offset, len, stop). */
  public static byte[] truncateAt(byte[] bytes, int offset, int len, byte stop) {
    return copyUntil(bytes, offset, len, stop);
  }

  /** Reverses the order of the len bytes from offset, in place. */
  public static void reverseBytes(byte[] bytes, int offset, int len) {
    for (int i = offset, j = offset + len - 1; i < j; i++, j--) {
      byte b = bytes[i];
      bytes[i] = bytes[j];
      bytes[j] = b;
    }
  }

  /** The first position of an element equal to value, or -1. */
  public static int indexOf(Object[] items, Object value) {
    for (int i = 0; i < items.length; i++)
      if (value == null ? items[i] == null : value.equals(items[i])) return i;
    return -1;
  }
}
