package com.valsalia.global;

import java.util.HashMap;

/**
 * Map keyed by long values.
 */
public class LongHashMap {
    private final HashMap map;

    public LongHashMap(int capacity) {
        map = new HashMap(capacity);
    }

    public Object put(long key, Object value) {
        return map.put(Long.valueOf(key), value);
    }

    public Object get(long key) {
        return map.get(Long.valueOf(key));
    }

    public Object remove(long key) {
        return map.remove(Long.valueOf(key));
    }

    /**
     * Removes the key; true when it was present.
     */
    public boolean delete(long key) {
        return map.remove(Long.valueOf(key)) != null;
    }
}
