package com.valsalia.global;

import java.util.HashMap;

/**
 * Objects under long keys.
 */
public class LongHashMap {
    private final HashMap map;

    public LongHashMap(int capacity) {
        map = new HashMap(capacity);
    }

    public Object get(long key) {
        return map.get(Long.valueOf(key));
    }

    public Object put(long key, Object value) {
        return map.put(Long.valueOf(key), value);
    }

    public Object remove(long key) {
        return map.remove(Long.valueOf(key));
    }

    public boolean containsKey(long key) {
        return map.containsKey(Long.valueOf(key));
    }
}
