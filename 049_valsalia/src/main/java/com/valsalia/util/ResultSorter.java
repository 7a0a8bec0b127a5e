package com.valsalia.util;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * Orders metadata rows by their sort keys. Written from BaseConnection, which hands it the rows,
 * a descending flag for each key column, the keys of each row (an Object[] at the row's index) and
 * the encoding the keys are compared in.
 */
public final class ResultSorter {
    private ResultSorter() {
    }

    /** A new list of the rows, stably ordered by their keys, as ArrayUtil.compare orders values. */
    public static ObjectList sort(ObjectList rows, boolean[] descending, ObjectList keys, String encoding)
            throws SQLException {
        int n = rows.size();
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            int j = i - 1;
            while (j >= 0 && compare((Object[]) keys.get(order[j]), (Object[]) keys.get(i), descending, encoding) > 0) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = i;
        }
        ObjectList sorted = new ObjectList(n);
        for (int i = 0; i < n; i++)
            sorted.add(rows.get(order[i]));
        return sorted;
    }

    private static int compare(Object[] a, Object[] b, boolean[] descending, String encoding) throws SQLException {
        for (int k = 0; k < a.length; k++) {
            int c = ArrayUtil.compare(a[k], b[k], encoding);
            if (c != 0)
                return descending[k] ? -c : c;
        }
        return 0;
    }
}
