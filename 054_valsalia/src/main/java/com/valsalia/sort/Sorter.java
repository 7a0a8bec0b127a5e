package com.valsalia.sort;

import com.valsalia.global.CharsetCodec;
import com.valsalia.global.ObjectList;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders metadata rows by sort keys.
 */
public final class Sorter {

    private Sorter() {
    }

    /**
     * The rows in the order of their keys: keys.get(i) is the Object[] of sort values of
     * rows.get(i), compared value by value, descending where descending[j] is set. Nulls come
     * first; strings compare as their bytes in charset (or as strings when it is null). Equal
     * keys keep their rows' order.
     */
    public static ObjectList sort(ObjectList rows, boolean[] descending, ObjectList keys, String charset) {
        Integer[] order = new Integer[rows.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Comparator<Integer> byKeys = (a, b) -> {
            Object[] ka = (Object[]) keys.get(a);
            Object[] kb = (Object[]) keys.get(b);
            for (int j = 0; j < ka.length; j++) {
                int c = compare(ka[j], kb[j], charset);
                if (c != 0) {
                    return descending[j] ? -c : c;
                }
            }
            return 0;
        };
        Arrays.sort(order, byKeys);
        ObjectList sorted = new ObjectList(order.length);
        for (Integer i : order) {
            sorted.add(rows.get(i));
        }
        return sorted;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b, String charset) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String && charset != null) {
            byte[] x = CharsetCodec.encode((String) a, charset);
            byte[] y = CharsetCodec.encode((String) b, charset);
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                if (x[i] != y[i]) {
                    return (x[i] & 0xff) - (y[i] & 0xff);
                }
            }
            return x.length - y.length;
        }
        return ((Comparable) a).compareTo(b);
    }
}
