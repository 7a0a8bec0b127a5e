package com.valsalia.global;

import java.util.HashMap;

/**
 * Objects by int key, such as the rows that an update can reach through one index position.
 */
public class IntHashMap {
    private final HashMap<Integer, Object> map;

    public IntHashMap(int capacity) {
        map = new HashMap<Integer, Object>(Math.max(capacity, 1) * 2);
    }

    public Object get(int key) {
        return map.get(key);
    }

    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    public Object remove(int key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public int[] keys() {
        int[] keys = new int[map.size()];
        int i = 0;
        for (Integer key : map.keySet())
            keys[i++] = key;
        return keys;
    }
}
