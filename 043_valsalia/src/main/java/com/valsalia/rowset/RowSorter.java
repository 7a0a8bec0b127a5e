package com.valsalia.rowset;

import com.valsalia.global.ObjectList;

/**
 * Orders rows by key rows built for them (keys.get(i) is the key of rows.get(i)).
 */
public class RowSorter {
    /**
     * The rows in the order of their keys, column by column of the key, nulls first; descending[i]
     * reverses key column i. Equal keys keep their order. encoding is the connection's text
     * encoding; strings compare as Java strings.
     */
    public static ObjectList sort(ObjectList rows, boolean[] descending, ObjectList keys, String encoding) {
        Integer[] order = new Integer[rows.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> {
            Object[] x = (Object[]) keys.get(a);
            Object[] y = (Object[]) keys.get(b);
            for (int i = 0; i < descending.length; i++) {
                int c = ObjectList.compareValues(x[i], y[i]);
                if (c != 0)
                    return descending[i] ? -c : c;
            }
            return 0;
        });
        ObjectList result = new ObjectList(order.length);
        for (Integer i : order)
            result.add(rows.get(i));
        return result;
    }
}
