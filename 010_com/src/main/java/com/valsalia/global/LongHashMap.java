package com.valsalia.global;

import java.util.HashMap;

/**
 * Objects by long key.
 */
public class LongHashMap {
    private final HashMap<Long, Object> map;

    public LongHashMap(int capacity) {
        map = new HashMap<Long, Object>(Math.max(4, capacity));
    }

    public Object get(long key) {
        return map.get(key);
    }

    public Object put(long key, Object value) {
        return map.put(key, value);
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }

    public Object remove(long key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }
}
