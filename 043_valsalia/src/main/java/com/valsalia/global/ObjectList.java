package com.valsalia.global;

import java.util.ArrayList;

/**
 * A growable list of objects.
 */
public class ObjectList extends ArrayList<Object> {

    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }

    /**
     * Sorts rows (Object[]) by the values in the given columns, in that order of precedence, nulls
     * first. encoding is the connection's text encoding; strings compare as Java strings.
     */
    public void sort(int[] columns, String encoding) {
        sort((a, b) -> {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            for (int column : columns) {
                int c = compareValues(x[column], y[column]);
                if (c != 0)
                    return c;
            }
            return 0;
        });
    }

    /** Orders two values of a row: null first, then by their natural order. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        return ((Comparable) a).compareTo(b);
    }
}
