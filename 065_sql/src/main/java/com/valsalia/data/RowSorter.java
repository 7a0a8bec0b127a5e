package com.valsalia.data;

import com.valsalia.global.ObjectList;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders metadata rows by sort keys built for them.
 */
public final class RowSorter {
    private RowSorter() {
    }

    /**
     * The rows of table in the order of their keys: keys.get(i) is the Object[] key of row i,
     * compared value by value, each in descending order where descending says so, as ObjectList.sort
     * compares them.
     */
    public static ObjectList sort(ObjectList table, final boolean[] descending, final ObjectList keys, String collation) {
        Comparator[] columns = new Comparator[descending.length];
        for (int i = 0; i < columns.length; i++)
            columns[i] = ObjectList.columnOrder(i, descending[i], collation);
        final Comparator order = ObjectList.inTurn(columns);
        Integer[] positions = new Integer[table.size()];
        for (int i = 0; i < positions.length; i++)
            positions[i] = Integer.valueOf(i);
        Arrays.sort(positions, new Comparator() {
            public int compare(Object a, Object b) {
                return order.compare(keys.get(((Integer) a).intValue()), keys.get(((Integer) b).intValue()));
            }
        });
        ObjectList sorted = new ObjectList(positions.length);
        for (int i = 0; i < positions.length; i++)
            sorted.add(table.get(positions[i].intValue()));
        return sorted;
    }
}
