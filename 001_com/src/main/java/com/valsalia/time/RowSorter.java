package com.valsalia.time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders result rows by their ORDER BY values.
 */
public final class RowSorter {

    private RowSorter() {
    }

    /**
     * Returns the rows ordered by keys, where keys.get(i) holds the ORDER BY values (Object[]) of
     * rows.get(i). ascending[k] tells the direction of value k; nulls come first, and rows with
     * equal values keep their order.
     */
    public static final ArrayList sort(final ArrayList rows, final boolean[] ascending, final ArrayList keys) {
        Integer[] order = new Integer[rows.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = new Integer(i);
        }
        Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b) {
                Object[] x = (Object[]) keys.get(((Integer) a).intValue());
                Object[] y = (Object[]) keys.get(((Integer) b).intValue());
                for (int k = 0; k < ascending.length; k++) {
                    int c = x[k] == null ? (y[k] == null ? 0 : -1) : (y[k] == null ? 1 : ((Comparable) x[k]).compareTo(y[k]));
                    if (c != 0) {
                        return ascending[k] ? c : -c;
                    }
                }
                return 0;
            }
        });
        ArrayList sorted = new ArrayList(order.length);
        for (int i = 0; i < order.length; i++) {
            sorted.add(rows.get(order[i].intValue()));
        }
        return sorted;
    }
}
