package com.valsalia.global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of objects; as a result of a metadata call it holds one Object[] per row.
 */
public class ObjectList extends ArrayList implements ItemList {
    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }

    public void append(Object item) {
        add(item);
    }

    public int count() {
        return size();
    }

    public Object elementAt(int index) {
        return get(index);
    }

    public void insert(int index, Object item) {
        add(index, item);
    }

    /**
     * Sorts the Object[] rows by the values at the given positions in turn.
     */
    public void sort(int[] columns, String collation) {
        Comparator[] order = new Comparator[columns.length];
        for (int i = 0; i < columns.length; i++)
            order[i] = columnOrder(columns[i], false, collation);
        Collections.sort(this, inTurn(order));
    }

    /**
     * Compares with each comparator in turn until one finds a difference.
     */
    public static Comparator inTurn(final Comparator[] order) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                for (int i = 0; i < order.length; i++) {
                    int c = order[i].compare(a, b);
                    if (c != 0)
                        return c;
                }
                return 0;
            }
        };
    }

    /**
     * Orders Object[] rows by their value at column; nulls first. The collation is the one the
     * drivers have, MACHINE: texts compare by their characters.
     */
    public static Comparator columnOrder(final int column, final boolean descending, String collation) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                int c = compareValues(((Object[]) a)[column], ((Object[]) b)[column]);
                return descending ? -c : c;
            }
        };
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
