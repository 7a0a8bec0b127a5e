package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The rows of a result the driver builds itself (the database metadata): each item is an Object[]
 * of one row's column values.
 */
public class ResultRows extends ObjectList {

    public ResultRows() {
        super();
    }

    public ResultRows(int capacity) {
        super(capacity);
    }

    /** Removes the row at index; the rows after it move up. */
    public Object remove(int index) {
        Object row = get(index);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        return row;
    }

    /**
     * Orders the rows by the given columns, the first column first: nulls before values, text by
     * its bytes in encoding, other values by their own order. Rows that compare equal keep their
     * order.
     */
    public void selectColumns(final int[] columns, final String encoding) {
        Comparator order = new Comparator() {
            public int compare(Object a, Object b) {
                Object[] r1 = (Object[]) a;
                Object[] r2 = (Object[]) b;
                for (int i = 0; i < columns.length; i++) {
                    int c = compareValues(r1[columns[i]], r2[columns[i]], encoding);
                    if (c != 0) return c;
                }
                return 0;
            }
        };
        Arrays.sort(items, 0, size, order);
    }

    private static int compareValues(Object v1, Object v2, String encoding) {
        if (v1 == null || v2 == null) return v1 == null ? (v2 == null ? 0 : -1) : 1;
        if (v1 instanceof String && v2 instanceof String) {
            byte[] b1 = bytes((String) v1, encoding);
            byte[] b2 = bytes((String) v2, encoding);
            return Arrays.compareUnsigned(b1, b2);
        }
        return ((Comparable) v1).compareTo(v2);
    }

    private static byte[] bytes(String s, String encoding) {
        try {
            return encoding == null ? s.getBytes() : s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
