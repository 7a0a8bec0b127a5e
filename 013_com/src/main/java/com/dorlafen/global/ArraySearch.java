package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Comparing, sorting and searching values and rows, and the array copies the driver makes.
 * Values order as SQL does: null first, numbers by value, text by the collation named (null is
 * the plain character order), byte arrays by unsigned bytes, rows column by column.
 */
public final class ArraySearch {
    private ArraySearch() {
    }

    public static int compare(Object a, Object b, String collation) throws SQLException {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (!isFinite((Number) a) || !isFinite((Number) b)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return toDecimal((Number) a).compareTo(toDecimal((Number) b));
        }
        if (a instanceof String && b instanceof String) {
            if (collation == null) {
                return ((String) a).compareTo((String) b);
            }
            return Collator.getInstance(Locale.forLanguageTag(collation)).compare(a, b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return compare((byte[]) a, (byte[]) b);
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            for (int i = 0; i < x.length && i < y.length; i++) {
                int c = compare(x[i], y[i], collation);
                if (c != 0) {
                    return c;
                }
            }
            return x.length - y.length;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        if (b instanceof Comparable && b.getClass().isInstance(a)) {
            return -((Comparable) b).compareTo(a);
        }
        throw SqlErrors.create("Can't compare " + a + " with " + b, 139264);
    }

    /** Compares two rows (Object[] or lists) on the key columns, descending where flagged. */
    public static int compare(Object row1, Object row2, int[] keys, boolean[] descending, String collation)
            throws SQLException {
        for (int k = 0; k < keys.length; k++) {
            int c = compare(column(row1, keys[k]), column(row2, keys[k]), collation);
            if (c != 0) {
                return descending != null && descending[k] ? -c : c;
            }
        }
        return 0;
    }

    private static Object column(Object row, int i) {
        if (row instanceof Object[]) {
            return ((Object[]) row)[i];
        }
        return ((AbstractObjectList) row).get(i);
    }

    private static boolean isFinite(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            return !Double.isInfinite(d) && !Double.isNaN(d);
        }
        return true;
    }

    private static BigDecimal toDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        return new BigDecimal(n.toString());
    }

    /** Unsigned byte order; a prefix comes first. */
    public static int compare(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int c = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (c != 0) {
                return c;
            }
        }
        return a.length - b.length;
    }

    /** Compares pattern with the bytes of data from offset on, over the pattern's length. */
    public static int compare(byte[] pattern, int offset, byte[] data) {
        for (int i = 0; i < pattern.length; i++) {
            if (offset + i >= data.length) {
                return 1;
            }
            int c = (pattern[i] & 0xFF) - (data[offset + i] & 0xFF);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static void sort(Object[] a, int from, int to, String collation) throws SQLException {
        sort(a, from, to, (x, y) -> compare(x, y, collation));
    }

    public static void sort(Object[] a, int from, int to, int[] keys, boolean[] descending, String collation)
            throws SQLException {
        sort(a, from, to, (x, y) -> compare(x, y, keys, descending, collation));
    }

    private interface Order {
        int compare(Object a, Object b) throws SQLException;
    }

    private static void sort(Object[] a, int from, int to, Order order) throws SQLException {
        try {
            Arrays.sort(a, from, to, new Comparator<Object>() {
                public int compare(Object x, Object y) {
                    try {
                        return order.compare(x, y);
                    } catch (SQLException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } catch (IllegalStateException e) {
            if (e.getCause() instanceof SQLException) {
                throw (SQLException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * Searches a[start, start + length) in order; gives the position in a, or -1 - the position
     * where dst would go.
     */
    public static int binarySearch(Object[] a, int start, int length, Object dst, String collation)
            throws SQLException {
        int low = start;
        int high = start + length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(a[mid], dst, collation);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1 - low;
    }

    /** A new array of newSize holding count elements of a from from. */
    public static Object[] copyOf(Object[] a, int from, int count, int newSize) {
        Object[] b = new Object[newSize];
        System.arraycopy(a, from, b, 0, count);
        return b;
    }

    public static int[] copyOf(int[] a, int from, int count) {
        int[] b = new int[count];
        System.arraycopy(a, from, b, 0, count);
        return b;
    }

    public static byte[] slice(byte[] a, int from, int count) {
        byte[] b = new byte[count];
        System.arraycopy(a, from, b, 0, count);
        return b;
    }

    public static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    public static void copyInto(byte[] src, byte[] dst, int dstOffset) {
        System.arraycopy(src, 0, dst, dstOffset, src.length);
    }

    /** A copy to work on, so the template keeps its bytes. */
    public static byte[] prepareBytes(byte[] a) {
        return a.clone();
    }

    /** The position of pattern in a[from, from + length), or -1. */
    public static int indexOf(byte[] a, int from, int length, byte[] pattern) {
        int end = from + length - pattern.length;
        outer:
        for (int i = from; i <= end; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (a[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A copy of a without the element at index, of a's component type. */
    public static Object[] removeAt(Object[] a, int index) {
        Object[] b = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), a.length - 1);
        System.arraycopy(a, 0, b, 0, index);
        System.arraycopy(a, index + 1, b, index, a.length - index - 1);
        return b;
    }
}
