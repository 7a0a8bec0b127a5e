package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from int keys to int values, kept in insertion order. An absent key gives -1.
 */
public class IntPairs implements java.io.Serializable {
    private final LinkedHashMap<Integer, Integer> map;

    public IntPairs(int capacity) {
        map = new LinkedHashMap<>(Math.max(capacity, 1));
    }

    /**
     * The set of a[from..from+len): each value maps to its first position in a.
     */
    public static IntPairs valueOf(int[] a, int from, int len) {
        IntPairs p = new IntPairs(len);
        for (int i = from; i < from + len; i++)
            p.map.putIfAbsent(a[i], i);
        return p;
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    public int findKey(int key) {
        Integer v = map.get(key);
        return v == null ? -1 : v;
    }

    /**
     * The value that key maps to; a key with no entry maps to itself.
     */
    public int map(int key) {
        Integer v = map.get(key);
        return v == null ? key : v;
    }

    public int removeKey(int key) {
        Integer v = map.remove(key);
        return v == null ? -1 : v;
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public int[] keys() {
        int[] k = new int[map.size()];
        int i = 0;
        for (Integer key : map.keySet())
            k[i++] = key;
        return k;
    }

    public int[] values() {
        int[] v = new int[map.size()];
        int i = 0;
        for (Map.Entry<Integer, Integer> e : map.entrySet())
            v[i++] = e.getValue();
        return v;
    }
}
