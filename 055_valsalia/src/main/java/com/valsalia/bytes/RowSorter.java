package com.valsalia.bytes;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * Sorts rows by key rows: keys.get(i) holds the sort values of rows.get(i), one per key column;
 * desc[c] reverses key column c. The rows come back in the keys' order.
 */
public class RowSorter {
    public static ObjectArrayList sort(ObjectArrayList rows, boolean[] desc, ObjectArrayList keys,
            String encode) throws SQLException {
        int n = rows.size();
        int[] columns = new int[desc.length];
        for (int c = 0; c < columns.length; c++)
            columns[c] = c;
        Object[] pairs = new Object[n];
        for (int i = 0; i < n; i++) {
            Object[] key = (Object[]) keys.get(i);
            Object[] pair = new Object[desc.length + 1];
            System.arraycopy(key, 0, pair, 0, desc.length);
            pair[desc.length] = rows.get(i);
            pairs[i] = pair;
        }
        ArrayUtil.sort(pairs, 0, n, columns, desc, encode);
        ObjectArrayList sorted = new ObjectArrayList(n);
        for (int i = 0; i < n; i++)
            sorted.add(((Object[]) pairs[i])[desc.length]);
        return sorted;
    }
}
