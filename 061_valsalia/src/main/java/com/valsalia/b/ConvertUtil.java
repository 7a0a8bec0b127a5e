package com.valsalia.b;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * Row sorting by keys (in no file), written from AbstractConnection.projectRows, which lists
 * metadata rows in the order of keys it takes from them.
 */
public class ConvertUtil {

    /**
     * The rows in the order of their keys: keys.get(i) holds the key values of rows.get(i), each
     * key value compared as ArrayUtil.compare does under the collation, descending where the flag
     * of its place is set; rows with equal keys keep their order.
     */
    public static ObjectArrayList sortRows(ObjectArrayList rows, boolean[] descending,
            ObjectArrayList keys, String collation) throws SQLException {
        int n = rows.size();
        int width = descending.length;
        Object[][] pairs = new Object[n][];
        for (int i = 0; i < n; i++) {
            Object[] key = (Object[]) keys.get(i);
            pairs[i] = new Object[width + 1];
            System.arraycopy(key, 0, pairs[i], 0, width);
            pairs[i][width] = rows.get(i);
        }
        int[] places = new int[width];
        for (int i = 0; i < width; i++)
            places[i] = i;
        ArrayUtil.sort(pairs, 0, n, places, descending, collation);
        ObjectArrayList sorted = new ObjectArrayList(n);
        for (int i = 0; i < n; i++)
            sorted.add(pairs[i][width]);
        return sorted;
    }
}
