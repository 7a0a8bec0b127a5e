package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from long keys to objects.
 */
public class LongHashMap {
    private final HashMap<Long, Object> map;

    public LongHashMap(int capacity) {
        map = new HashMap<>(capacity);
    }

    public Object get(long key) {
        return map.get(key);
    }

    /** Returns the value the key had, or null. */
    public Object put(long key, Object value) {
        return map.put(key, value);
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }

    /** Returns the value the key had, or null. */
    public Object remove(long key) {
        return map.remove(key);
    }
}
