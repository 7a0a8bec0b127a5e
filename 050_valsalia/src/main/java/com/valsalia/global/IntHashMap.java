package com.valsalia.global;

import java.util.HashMap;
import java.util.Map;

/** A map from int keys (record numbers, sessions, options) to values. */
public class IntHashMap {
    private HashMap<Integer, Object> map;

    public IntHashMap() {
        this(16);
    }

    public IntHashMap(int capacity) {
        map = new HashMap<>(Math.max(capacity, 1));
    }

    public Object get(int key) {
        return map.get(key);
    }

    /** Sets the value of key; gives the value it had. */
    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    /** Forgets key; gives the value it had. */
    public Object remove(int key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** Gives back the room of removed entries. */
    public void trim() {
        map = new HashMap<>(map);
    }

    public int[] keys() {
        int[] keys = new int[map.size()];
        int i = 0;
        for (Integer k : map.keySet())
            keys[i++] = k;
        return keys;
    }

    /** The values, in the order of keys(). */
    public Object[] values() {
        Object[] values = new Object[map.size()];
        int i = 0;
        for (Map.Entry<Integer, Object> e : map.entrySet())
            values[i++] = e.getValue();
        return values;
    }
}
