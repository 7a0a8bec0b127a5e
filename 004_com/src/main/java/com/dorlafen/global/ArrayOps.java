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
      return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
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
}
