package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Comparison of the values that the lists and tree maps sort: null first, numbers by value,
 * strings by the collation named in lc (a language tag; none compares the characters), byte
 * arrays unsigned byte by byte, other comparable values by their own order; values of kinds that
 * have no order between them are an error.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object a, Object b, String lc) throws SQLException {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        if (a instanceof DelimitedName)
            a = ((DelimitedName) a).getJoined();
        if (b instanceof DelimitedName)
            b = ((DelimitedName) b).getJoined();
        if (a instanceof Number && b instanceof Number)
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (a instanceof String && b instanceof String) {
            if (lc == null)
                return ((String) a).compareTo((String) b);
            return Collator.getInstance(Locale.forLanguageTag(lc)).compare(a, b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            byte[] x = (byte[]) a, y = (byte[]) b;
            for (int i = 0; i < x.length && i < y.length; i++)
                if (x[i] != y[i])
                    return (x[i] & 0xff) - (y[i] & 0xff);
            return x.length - y.length;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        throw ErrorFactory.create("Can't compare " + a.getClass().getName() + " with " + b.getClass().getName(), 0x22000);
    }

    /** A collation given as a Collator, a language tag, or null for the characters' order. */
    private interface Order {
        int compare(Object a, Object b) throws SQLException;
    }

    /** Sorts [from, to) by the order; an error comparing two values ends the sort with it. */
    private static void sortBy(Object[] a, int from, int to, Order order) throws SQLException {
        try {
            Arrays.sort(a, from, to, (Comparator<Object>) (x, y) -> {
                try {
                    return order.compare(x, y);
                } catch (SQLException e) {
                    throw new IllegalArgumentException(e);
                }
            });
        } catch (IllegalArgumentException e) {
            if (e.getCause() instanceof SQLException)
                throw (SQLException) e.getCause();
            throw e;
        }
    }

    /** Rows (Object[]) compared column by column over the columns in index, descending where dsc says. */
    public static int compareBy(Object a, Object b, int[] index, boolean[] dsc, String lc) throws SQLException {
        Object[] x = (Object[]) a, y = (Object[]) b;
        for (int k = 0; k < index.length; k++) {
            int c = compare(x[index[k]], y[index[k]], lc);
            if (c != 0)
                return dsc != null && k < dsc.length && dsc[k] ? -c : c;
        }
        return 0;
    }

    /** A new array of the given capacity holding the length items from from. */
    public static Object[] resize(Object[] a, int from, int length, int capacity) {
        Object[] result = new Object[capacity];
        System.arraycopy(a, from, result, 0, length);
        return result;
    }

    /**
     * Searches the sorted items [from, from + length): the index of an equal item, or -(insertion
     * point) - 1.
     */
    public static int binarySearch(Object[] a, int from, int length, Object key, String lc) throws SQLException {
        int low = from, high = from + length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(a[mid], key, lc);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    public static int binarySearch(AbstractObjectList list, int from, int length, Object key, String lc) throws SQLException {
        int low = from, high = from + length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(list.get2(mid), key, lc);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    /** Sorts [from, to) by the collation. */
    public static void sort(Object[] a, int from, int to, Object collation) throws SQLException {
        if (collation instanceof Collator) {
            Collator collator = (Collator) collation;
            sortBy(a, from, to, (x, y) -> x instanceof String && y instanceof String ? collator.compare(x, y) : compare(x, y, null));
        } else {
            String lc = collation == null ? null : collation.toString();
            sortBy(a, from, to, (x, y) -> compare(x, y, lc));
        }
    }

    /** Sorts [from, to) by the values' own order, strings by the collation. */
    public static void sortNatural(Object[] a, int from, int to, Object collation) throws SQLException {
        sort(a, from, to, collation);
    }

    /** Sorts the rows [from, to) by the columns in index, descending where dsc says. */
    public static void computeIndexes(Object[] a, int from, int to, int[] index, boolean[] dsc, String lc) throws SQLException {
        sortBy(a, from, to, (x, y) -> compareBy(x, y, index, dsc, lc));
    }

    /** The item of the sorted [from, to) equal to key, or null. */
    public static Object search(Object[] a, int from, int to, Object key) throws SQLException {
        int i = binarySearch(a, from, to - from, key, null);
        return i >= 0 ? a[i] : null;
    }
}
