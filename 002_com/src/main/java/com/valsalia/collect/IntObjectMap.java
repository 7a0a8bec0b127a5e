package com.valsalia.collect;

import java.util.HashMap;

/** Objects under int keys, such as the options a statement's parse collects by their token. */
public class IntObjectMap {
    private final HashMap<Integer, Object> map;

    public IntObjectMap() {
        this(16);
    }

    public IntObjectMap(int capacity) {
        map = new HashMap<>(Math.max(capacity, 4));
    }

    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    public void set(int key, Object value) {
        map.put(key, value);
    }

    public Object get(int key) {
        return map.get(key);
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public boolean has(int key) {
        return map.containsKey(key);
    }

    public Object remove(int key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** The keys held, in no order. */
    public int[] keys() {
        int[] keys = new int[map.size()];
        int i = 0;
        for (Integer k : map.keySet())
            keys[i++] = k;
        return keys;
    }
}
