package com.valsalia.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of int rows sorted by some of their fields, written from its caller, AbstractTable, which
 * ranks the columns for its temporary indexes as rows of scale and column index.
 */
public class IndexRange {
    private final ArrayList rows;

    public IndexRange(int capacity) {
        rows = new ArrayList(capacity);
    }

    public void add(int[] row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public int[] get(int index) {
        return (int[]) rows.get(index);
    }

    /** Sorts the rows by the fields in turn, each in descending order where descending says so. */
    public void sortBy(final int[] fields, final boolean[] descending) {
        Collections.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                for (int i = 0; i < fields.length; i++) {
                    int c = Integer.compare(((int[]) a)[fields[i]], ((int[]) b)[fields[i]]);
                    if (c != 0) {
                        return descending[i] ? -c : c;
                    }
                }
                return 0;
            }
        });
    }
}
