package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Array growth, ordering and search. Values compare as the family orders them: null first,
 * numbers by value, byte arrays byte by byte unsigned, booleans false first, and other values
 * through their own ordering. order names the collation of the caller; text compares by its
 * characters.
 */
public final class ArrayOps {
  /** An array of no bytes. */
  public static final byte[] EMPTY = new byte[0];

  private ArrayOps() {
  }

  /** A new array of newLength holding count elements of source from from. */
  public static Object[] resize(Object[] source, int from, int count, int newLength) {
    Object[] result = new Object[newLength];
    System.arraycopy(source, from, result, 0, count);
    return result;
  }

  public static int[] append(int[] values, int value) {
    int[] result = values == null ? new int[1] : Arrays.copyOf(values, values.length + 1);
    result[result.length - 1] = value;
    return result;
  }

  @SuppressWarnings("unchecked")
  public static int compare(Object a, Object b, String order) throws SQLException {
    if (a == b)
      return 0;
    if (a == null)
      return -1;
    if (b == null)
      return 1;
    if (a instanceof Number && b instanceof Number) {
      if (a.getClass() == b.getClass() && a instanceof Comparable)
        return Integer.signum(((Comparable<Object>) a).compareTo(b));
      try {
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
      } catch (NumberFormatException e) {
        // NaN and infinity have no decimal form
        return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      }
    }
    if (a instanceof byte[] && b instanceof byte[]) {
      byte[] x = (byte[]) a, y = (byte[]) b;
      int n = Math.min(x.length, y.length);
      for (int i = 0; i < n; i++)
        if (x[i] != y[i])
          return (x[i] & 0xff) < (y[i] & 0xff) ? -1 : 1;
      return Integer.signum(x.length - y.length);
    }
    if (a instanceof Object[] && b instanceof Object[]) {
      Object[] x = (Object[]) a, y = (Object[]) b;
      int n = Math.min(x.length, y.length);
      for (int i = 0; i < n; i++) {
        int c = compare(x[i], y[i], order);
        if (c != 0)
          return c;
      }
      return Integer.signum(x.length - y.length);
    }
    if (a instanceof Comparable && a.getClass().isInstance(b))
      return Integer.signum(((Comparable<Object>) a).compareTo(b));
    if (a instanceof Comparable && b.getClass().isInstance(a))
      return -Integer.signum(((Comparable<Object>) b).compareTo(a));
    throw ExceptionFactory.create("Can't compare " + a.getClass().getName() + " with " + b.getClass().getName(), 139264);
  }

  /** Compares two rows (Object[]) at the key columns, each key descending where its flag is set. */
  public static int compare(Object a, Object b, int[] keys, boolean[] descending, String order) throws SQLException {
    Object[] x = (Object[]) a, y = (Object[]) b;
    for (int i = 0; i < keys.length; i++) {
      int c = compare(x[keys[i]], y[keys[i]], order);
      if (c != 0)
        return descending[i] ? -c : c;
    }
    return 0;
  }

  /**
   * Searches count sorted elements from from. Returns the index found, or -1 minus the index
   * where value would be inserted.
   */
  public static int binarySearch(Object[] values, int from, int count, Object value, String order) throws SQLException {
    int low = from, high = from + count - 1;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      int c = compare(values[mid], value, order);
      if (c < 0)
        low = mid + 1;
      else if (c > 0)
        high = mid - 1;
      else
        return mid;
    }
    return -1 - low;
  }

  public static void sort(Object[] values, int from, int count, final String order) throws SQLException {
    sortWith(values, from, count, new Comparator<Object>() {
      public int compare(Object a, Object b) {
        try {
          return ArrayOps.compare(a, b, order);
        } catch (SQLException e) {
          throw new IllegalArgumentException(e);
        }
      }
    });
  }

  public static void sort(Object[] values, int from, int count, final int[] keys, final boolean[] descending,
      final String order) throws SQLException {
    sortWith(values, from, count, new Comparator<Object>() {
      public int compare(Object a, Object b) {
        try {
          return ArrayOps.compare(a, b, keys, descending, order);
        } catch (SQLException e) {
          throw new IllegalArgumentException(e);
        }
      }
    });
  }

  private static void sortWith(Object[] values, int from, int count, Comparator<Object> comparator) throws SQLException {
    try {
      Arrays.sort(values, from, from + count, comparator);
    } catch (IllegalArgumentException e) {
      if (e.getCause() instanceof SQLException)
        throw (SQLException) e.getCause();
      throw e;
    }
  }

  /** The first index from from of a char that is in set, or -1. */
  public static int indexOfAny(char[] chars, int from, char[] set) {
    for (int i = from; i < chars.length; i++)
      for (int j = 0; j < set.length; j++)
        if (chars[i] == set[j])
          return i;
    return -1;
  }

  /**
   * Compares length bytes of a from offset with all of key, unsigned. 0 when they are the same
   * bytes; Integer.MAX_VALUE when the region is longer and starts with key.
   */
  public static int compare(byte[] a, int offset, int length, byte[] key) {
    int c = compare(a, offset, Math.min(length, key.length), key, 0, Math.min(length, key.length));
    if (c != 0)
      return c;
    return length == key.length ? 0 : length > key.length ? Integer.MAX_VALUE : -1;
  }

  /** Compares two byte regions unsigned, a shorter region that is the start of the other first. */
  public static int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
    int n = Math.min(aLength, bLength);
    for (int i = 0; i < n; i++) {
      int x = a[aOffset + i] & 0xFF, y = b[bOffset + i] & 0xFF;
      if (x != y)
        return x < y ? -1 : 1;
    }
    return aLength == bLength ? 0 : aLength < bLength ? -1 : 1;
  }

  public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
    System.arraycopy(source, sourceOffset, target, targetOffset, length);
  }

  /** A new array of length bytes of source from offset. */
  public static byte[] slice(byte[] source, int offset, int length) {
    byte[] result = new byte[length];
    System.arraycopy(source, offset, result, 0, length);
    return result;
  }

  /** Compares the key.length bytes of a at offset with key, unsigned. */
  public static int compareAt(byte[] a, int offset, byte[] key) {
    return compare(a, offset, key.length, key, 0, key.length);
  }

  /** Copies all of source into target at offset. */
  public static void copyAll(byte[] source, byte[] target, int offset) {
    System.arraycopy(source, 0, target, offset, source.length);
  }

  /** Copies the first length bytes of source into target at offset. */
  public static void copyPrefix(byte[] source, byte[] target, int offset, int length) {
    System.arraycopy(source, 0, target, offset, length);
  }

  /** Sets length bytes of b from offset to zero. */
  public static void clear(byte[] b, int offset, int length) {
    Arrays.fill(b, offset, offset + length, (byte) 0);
  }

  /** Sets every byte of b to zero. */
  public static void clearAll(byte[] b) {
    Arrays.fill(b, (byte) 0);
  }

  /**
   * Binary search over count slotted entries of a page whose keys run in ascending order: the
   * entry of slot i is at slots.getSlotOffset(i) + base in data. The slot of an equal key, or -1
   * minus the slot key would be inserted at.
   */
  public static int searchAscending(byte[] data, int base, int count, com.valsalia.global.SlotTable slots, byte[] key) {
    return search(data, base, count, slots, key, false, false);
  }

  /** searchAscending for keys in descending order. */
  public static int searchDescending(byte[] data, int base, int count, com.valsalia.global.SlotTable slots, byte[] key) {
    return search(data, base, count, slots, key, true, false);
  }

  public static int searchUniqueAscending(byte[] data, int base, int count, com.valsalia.global.SlotTable slots, byte[] key) {
    return search(data, base, count, slots, key, false, false);
  }

  public static int searchUniqueDescending(byte[] data, int base, int count, com.valsalia.global.SlotTable slots, byte[] key) {
    return search(data, base, count, slots, key, true, false);
  }

  /** Where a key that may repeat goes: -1 minus the slot after the last equal key. */
  public static int searchDuplicateAscending(byte[] data, int base, int count, com.valsalia.global.SlotTable slots, byte[] key) {
    return search(data, base, count, slots, key, false, true);
  }

  public static int searchDuplicateDescending(byte[] data, int base, int count, com.valsalia.global.SlotTable slots, byte[] key) {
    return search(data, base, count, slots, key, true, true);
  }

  private static int search(byte[] data, int base, int count, com.valsalia.global.SlotTable slots, byte[] key,
      boolean descending, boolean after) {
    int low = 0, high = count - 1;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      int c = compareAt(data, slots.getSlotOffset(mid) + base, key);
      if (descending)
        c = -c;
      if (c < 0 || c == 0 && after)
        low = mid + 1;
      else if (c > 0)
        high = mid - 1;
      else
        return mid;
    }
    return -1 - low;
  }

  /** Reverses length bytes of b from offset in place. */
  public static void reverse(byte[] b, int offset, int length) {
    for (int i = offset, j = offset + length - 1; i < j; i++, j--) {
      byte t = b[i];
      b[i] = b[j];
      b[j] = t;
    }
  }

  /** length bytes of source from offset, without the pad bytes that end them. */
  public static byte[] copyTrimmed(byte[] source, int offset, int length, byte pad) {
    int end = offset + length;
    while (end > offset && source[end - 1] == pad)
      end--;
    return slice(source, offset, end - offset);
  }

  /** length bytes of source from offset, cut at the first stop byte. */
  public static byte[] copyUntil(byte[] source, int offset, int length, byte stop) {
    int end = offset;
    while (end < offset + length && source[end] != stop)
      end++;
    return slice(source, offset, end - offset);
  }

  /** b without the pad bytes that end it (b itself when none do). */
  public static byte[] trimRight(byte[] b, byte pad) {
    int end = b.length;
    while (end > 0 && b[end - 1] == pad)
      end--;
    return end == b.length ? b : slice(b, 0, end);
  }

  /** A copy of b. */
  public static byte[] duplicate(byte[] b) {
    return b == null ? null : (byte[]) b.clone();
  }

  public static byte[] subArray(byte[] source, int offset, int length) {
    return slice(source, offset, length);
  }

  /** Copies all of source into target from offset. */
  public static void copyInto(byte[] source, byte[] target, int offset) {
    System.arraycopy(source, 0, target, offset, source.length);
  }

  /** Whether two arrays hold the same bytes (two nulls do). */
  public static boolean sameBytes(byte[] a, byte[] b) {
    return Arrays.equals(a, b);
  }

  /** Moves count bytes of b from from to to, the regions may overlap. */
  public static void move(byte[] b, int from, int to, int count) {
    System.arraycopy(b, from, b, to, count);
  }

  /**
   * Binary search over count entries of size bytes each from offset, in ascending key order,
   * comparing the first key.length bytes of each: the entry of an equal key, or -1 minus the
   * first entry above key.
   */
  public static int binarySearch(byte[] data, int offset, int count, int size, byte[] key) {
    int low = 0, high = count - 1;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      int c = compare(data, offset + mid * size, key.length, key, 0, key.length);
      if (c < 0)
        low = mid + 1;
      else if (c > 0)
        high = mid - 1;
      else {
        while (mid > 0 && compare(data, offset + (mid - 1) * size, key.length, key, 0, key.length) == 0)
          mid--;
        return mid;
      }
    }
    return -1 - low;
  }

  /** Where key goes among the entries: binarySearch's answer. */
  public static int searchInsertion(byte[] data, int offset, int count, int size, byte[] key) {
    return binarySearch(data, offset, count, size, key);
  }

  /** The entry equal to all of key (key and record number), or -1 minus where it goes. */
  public static int searchEntry(byte[] data, int offset, int count, int size, byte[] key) {
    return binarySearch(data, offset, count, size, key);
  }

  /**
   * Compares two keys unsigned over the shorter length; when that much is equal, 0 for keys of
   * one length, Integer.MAX_VALUE when a is longer and Integer.MIN_VALUE when b is.
   */
  public static int compareKeys(byte[] a, byte[] b) {
    int n = Math.min(a.length, b.length);
    int c = compare(a, 0, n, b, 0, n);
    if (c != 0)
      return c;
    return a.length == b.length ? 0 : a.length > b.length ? Integer.MAX_VALUE : Integer.MIN_VALUE;
  }

  /** Copies up to length bytes of key into target at offset. */
  public static void copyKey(byte[] key, byte[] target, int offset, int length) {
    System.arraycopy(key, 0, target, offset, Math.min(length, key.length));
  }

  public static byte[] copyOf(byte[] b) {
    return duplicate(b);
  }

  /** A new array of newLength holding length bytes of source from offset. */
  public static byte[] copyToLength(byte[] source, int offset, int length, int newLength) {
    byte[] result = new byte[newLength];
    System.arraycopy(source, offset, result, 0, Math.min(length, newLength));
    return result;
  }

  /** Bit bit (0 to 7, 0 the lowest) of b: 1 or 0. */
  public static byte getBit(byte b, int bit) {
    return (byte) ((b >> bit) & 1);
  }

  public static byte setBit(byte b, int bit) {
    return (byte) (b | (1 << bit));
  }

  public static byte clearBit(byte b, int bit) {
    return (byte) (b & ~(1 << bit));
  }
}
